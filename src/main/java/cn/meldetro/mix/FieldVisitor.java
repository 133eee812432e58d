package cn.meldetro.mix;

import java.lang.reflect.Field;

/**
 * Visits each declared field of a class and its superclasses (CacheHelper.forEachField).
 */
interface FieldVisitor {
	void visit(Field field);
}
