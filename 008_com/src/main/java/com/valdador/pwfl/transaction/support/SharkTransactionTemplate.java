/*
 * A TransactionTemplate bound to the Shark transaction manager that unwraps a
 * WrappedCheckedException raised during execution and rethrows the checked exception it carries.
 */
package com.valdador.pwfl.transaction.support;

import com.valdador.pwfl.support.WrappedCheckedException;
import com.valdador.pwfl.transaction.SharkTransactionManager;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;

public class SharkTransactionTemplate extends TransactionTemplate
{

    public SharkTransactionTemplate()
    {
        super(SharkTransactionUtils.getTransactionManager());
    }

    @Override
    public void setTransactionManager(PlatformTransactionManager transactionManager)
    {
        // Keeps any later replacement manager a Shark one, which the cast in getTransactionManager
        // relies on.
        Assert.isInstanceOf(SharkTransactionManager.class, transactionManager);
        super.setTransactionManager(transactionManager);
    }

    @Override
    public SharkTransactionManager getTransactionManager()
    {
        return (SharkTransactionManager) super.getTransactionManager();
    }

    public <T> T execute(SharkTransactionCallback<T> action) throws Exception
    {
        try
        {
            return super.execute(action);
        }
        catch (WrappedCheckedException e)
        {
            // Rethrows the original checked exception instead of the wrapper, which is why this
            // overload declares throws Exception.
            throw e.getWrappedException();
        }
    }
}
