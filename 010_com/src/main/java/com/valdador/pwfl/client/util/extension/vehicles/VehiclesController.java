/*
 * Exposes a POST endpoint at /vehicles/getlumpsum that turns kilometres, a per-kilometre price and
 * days of absence into a rounded mileage value and, for the Ryczałt goal, a lump sum, returned as
 * a map serialised into the response body.
 */
package com.valdador.pwfl.client.util.extension.vehicles;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/vehicles")
public class VehiclesController {

    @RequestMapping(value = "getlumpsum", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> GetLumpSum(HttpServletRequest request) {

        Map<String, Object> result = new HashMap<String, Object>();

        // parseParam gives null for a missing or non-numeric parameter, which leaves success as
        // false and both amounts at 0.0.
        Double dblKms = parseParam(request.getParameter("param"));
        Double dblKmPrice = parseParam(request.getParameter("param1"));
        Double dblDaysOfAbsence = parseParam(request.getParameter("param2"));
        String sDelegationGoal = request.getParameter("param3");
        Double dblValue = 0.0; 
        Double dblLumpSum = 0.0; 
        String succes = "false";

        if ( dblKms != null && dblKmPrice != null && dblDaysOfAbsence != null && dblKms > 0 && dblKmPrice > 0 ) 
        {
            if ( sDelegationGoal.equalsIgnoreCase("Ryczałt") )
            {
                if (dblDaysOfAbsence > 0) {
                    // The value shrinks by one twenty-second per day of absence: 100 km at 0.80
                    // with 11 days gives 80 × (1 − 0.5) = 40.00.
                    dblValue = dblKms * dblKmPrice * (1 - (dblDaysOfAbsence / 22)); 
                }
                else {
                    dblValue = dblKms * dblKmPrice;
                }

                // round result to 2 decimal place
                dblValue = dblValue * 100;
                // Math.round works on the scaled value, e.g. 3.14159 becomes 314.159, then 314,
                // then 3.14; halves round up.
                dblValue = Double.valueOf(Math.round(dblValue));
                dblValue = dblValue / 100;

                dblLumpSum = dblValue;
                succes = "true";
            }
            else
            {
                dblValue = dblKms * dblKmPrice; 

                // round result to 2 decimal place
                dblValue = dblValue * 100;
                dblValue = Double.valueOf(Math.round(dblValue));
                dblValue = dblValue / 100;

                // Other goals still report the rounded mileage value as wartosc, but with a lump
                // sum of 0.
                dblLumpSum = 0.0;
                succes = "true";
            }
        }

        // Keys ryczalt, wartosc and success are what the caller reads; success is the text true or
        // false, not a boolean.
        result.put("ryczalt",    dblLumpSum);
        result.put("wartosc",    dblValue);
        result.put("success",    succes);

        return result;
    }

    private static Double parseParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
