package com.valdador.pwfl.transaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.transaction.annotation.Transactional;

/**
 * Annotate methods with this annotation to run them in a transaction managed by
 * {@code sharkTransactionManager}.<br>
 *
 * This is same as annotation {@code org.springframework.transaction.annotation.Transactional} with parameters:
 * <ul>
 * <li>{@code value = "sharkTransactionManager"}</li>
 * <li>{@code rollbackFor = "Exception.class"}</li>
 * </ul>
 * 
 * 
 *                            <pre>
 *  {@code
 *	 	@Override
 *		@UserTransactional
 *		public void do(Data a) {
 *	 		//call some logic..
 *	 	}
 *	 }
 * </pre>
 * 
 * Pay attention that annotation doesn't work for internal calls.
 * 
 * @deprecated Use {@code org.springframework.transaction.annotation.Transactional} instead.
 */
@Deprecated(since = "4.2", forRemoval=true)
@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Transactional(value = "sharkTransactionManager", rollbackFor = Exception.class)
public @interface UserTransactional
{

}
