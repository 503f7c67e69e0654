package com.valdador.pwfl.transaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.transaction.annotation.Transactional;

/**
 * MetaData for Shark driven transactions.
 * <p>
 * DB transactions can be simply added to class or method level. With this annotation whole operation
 * will be in DB transaction using the Shark transaction manager.
 * <p>
 * This set of parameters:
 * <ul>
 *     <li>transaction manager bean Id - <code>sharkTransactionManager</code></li>
 *     <li>rollback for - <code>Exception</code></li>
 * </ul>
 * 
 * Usage:
 * <pre><code class="java">
 * {@code @SharkTransactional //class level}
 * public class SampleClass {
 * 
 * 		{@code @SharkTransactional //method level}
 * 		public void sampleMethod() {
 * 			// sample code
 * 		}
 * 
 * }
 * </code></pre>
 * 
 */
@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Transactional(value = SharkTransactionManager.NAME, rollbackFor = Exception.class)
public @interface SharkTransactional {

}
