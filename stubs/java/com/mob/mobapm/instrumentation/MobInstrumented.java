// Stand-in for MobTech MobAPM's instrumentation marker (APM service, not rebuilt).
package com.mob.mobapm.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface MobInstrumented {
}
