/*
 * Runtime retention lets Json.fillJsonObject read this annotation by reflection and use value as
 * the field's JSON key.
 */
package valledor.framework.logreport.monitor.collect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)

public @interface JsonFieldAlias {
	String value();
}
