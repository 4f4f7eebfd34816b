// Stand-in for Forge 36 (stubs/): marks code present on one side only.
package net.minecraftforge.api.distmarker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A marker; the stand-in strips nothing. */
@Retention(RetentionPolicy.CLASS)
public @interface OnlyIn {
    Dist value();
}
