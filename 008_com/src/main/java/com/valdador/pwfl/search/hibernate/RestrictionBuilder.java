/*
 * Translates one property, value and FilterOperator into a Hibernate Criterion through the
 * Restrictions factory. It tests the operators one by one and throws FilterOperatorNotSupported
 * when none matches or when the value shape does not suit the operator.
 */
package com.valdador.pwfl.search.hibernate;

import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.FilterOperatorNotSupported;

import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class RestrictionBuilder {

    @SuppressWarnings("rawtypes")
    public static Criterion buildRestriction(String property, Object value, FilterOperator operator) {
        if( operator == FilterOperator.EQ ) {
            return Restrictions.eq(property, value);
        }
        if( operator == FilterOperator.LIKE) {
            return Restrictions.like(property, value);
        }
        if( operator == FilterOperator.ILIKE) {
            return Restrictions.ilike(property, value);
        }
        if( operator == FilterOperator.NOTLIKE) {
            return Restrictions.not(Restrictions.like(property, value));
        }
        if( operator == FilterOperator.NOTEQ ) {
            return Restrictions.ne(property, value);
        }
        if( operator == FilterOperator.BETWEEN ) {
            Object v1 = null;
            Object v2 = null;
            // Array values go straight to between with their first two elements, so the open-ended
            // handling below applies only to lists; an array shorter than two throws
            // ArrayIndexOutOfBoundsException.
            if( value instanceof Object[] ) {
                Object[] arrayValue = (Object[])value;
                v1 = arrayValue[0];
                v2 = arrayValue[1];
                return Restrictions.between(property, arrayValue[0], arrayValue[1]);
            }
            else if( value instanceof List ) {
                List listValue = (List)value;
                v1 = listValue.get(0);
                v2 = listValue.get(1);
            }
            // For a List, a missing bound turns the range into an open one: [null, 10] becomes
            // property < 10 and [5, null] becomes property > 5, so the given bound itself is
            // excluded.
            if( v1 == null ) {
                return buildRestriction(property, v2, FilterOperator.LT);
            }
            else if ( v2 == null ) {
                return buildRestriction(property, v1, FilterOperator.GT);
            }
            else {
                return Restrictions.between(property, v1, v2);
            }
        }
        if( operator == FilterOperator.ISNULL ) {
            return Restrictions.isNull(property);
        }
        if( operator == FilterOperator.NOTNULL ) {
            return Restrictions.isNotNull(property);
        }
        // IN and NOTIN accept an Object[] or a List; any other value type skips these returns and
        // reaches the exception at the end.
        if( operator == FilterOperator.IN ) {
            if( value instanceof Object[] ) {
                return Restrictions.in(property, (Object[])value);
            }
            else if( value instanceof List ) {
                return Restrictions.in(property, (List)value);
            }
        }
        else if( operator == FilterOperator.NOTIN ) {
            if( value instanceof Object[] ) {
                return Restrictions.not(Restrictions.in(property, (Object[])value));
            }
            else if( value instanceof List ) {
                return Restrictions.not(Restrictions.in(property, (List)value));
            }
        }

        else  {
            if( operator == FilterOperator.GT ) {
                return Restrictions.gt(property, value);
            }
            else if( operator == FilterOperator.LT ) {
                return Restrictions.lt(property, value);
            }
            else if( operator == FilterOperator.GE ) {
                return Restrictions.ge(property, value);
            }
            else if( operator == FilterOperator.LE ) {
                return Restrictions.le(property, value);
            }
        }

        // Reached for operators without a branch above, and for IN or NOTIN with an unsupported
        // value type; a null operator fails here with NullPointerException.
        throw new FilterOperatorNotSupported(operator.toString());
    }
}
