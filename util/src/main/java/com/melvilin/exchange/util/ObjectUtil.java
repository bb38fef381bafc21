/*
 * Reflection helpers that work over the public methods of an object's runtime class. They look up
 * and invoke a method, list all methods or the get/set methods, and pair getters with setters by
 * property name. They also check types by Class or by class name. getResult and getBoxResult turn
 * a string into a value of a named type. Reflection failures are logged through FileLogger and
 * reported as null or false rather than thrown.
 */
package com.melvilin.exchange.util;

import com.melvilin.exchange.util.logger.FileLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ObjectUtil {
   /**
    * Static-only class; the private constructor blocks instances.
    */
   private ObjectUtil() {};

    /**
     * 取o的名为methodName，参数类型为parameterTypes的方法
     * @param o Object
     * @param methodName 方法名
     * @param parameterTypes 参数类型
     * @return 方法
     */
    public static Method getMethod(Object o, String methodName, Class[] parameterTypes) {
        if (o == null || methodName == null || methodName.length() == 0) {
            return null;
        }

        Class cls = o.getClass();

        try {
            // Class.getMethod finds only public methods, inherited ones included, whose parameter
            // types match exactly. A null parameterTypes is treated as no parameters.
            return cls.getMethod(methodName, parameterTypes);
        } catch (SecurityException e) {
        	// Lookup failures are logged and end in the null return below.
        	FileLogger.error(e);
        } catch (NoSuchMethodException e) {
        	FileLogger.error(e);
        }

        return null;
    }

    /**
     * 取o的method方法执行的结果
     * @param o Object
     * @param method 方法
     * @param args 参数
     * @return 方法执行的结果
     */
    public static Object getMethodResult(Object o, Method method, Object[] args) {
        if (o == null || method == null) {
            return null;
        }

        try {
            // A null return can mean a void method, a method that returned null, or any of the
            // caught failures. An exception thrown by the method itself arrives wrapped in
            // InvocationTargetException.
            return method.invoke(o, args);
        } catch (IllegalArgumentException e) {
        	FileLogger.error(e);
        } catch (IllegalAccessException e) {
        	FileLogger.error(e);
        } catch (InvocationTargetException e) {
        	FileLogger.error(e);
        }

        return null;
    }

    /**
     * 取o对应的类中的所有方法
     * @param o Object
     * @return o的所有方法
     */
    public static Method[] getInstanceMethods(Object o) {
        if (o == null) return null;

        // getMethods returns public methods only, including those inherited from Object, in no
        // particular order.
        Method[] methods = o.getClass().getMethods();
        if (methods == null || methods.length == 0) return null;

        return methods;
    }

	/**
	 * 取o对应的类中的的get/set方法
	 * @param o Object
	 * @return o的get/set方法
	 */
	public static Method[] getInstanceXetters(Object o) {
		if ( o == null ) return null;

		Method[] methods = o.getClass().getMethods();
		if ( methods == null || methods.length == 0 ) return null;

		String name = null;
		ArrayList al = new ArrayList(methods.length);
		for ( int i = 0, length = methods.length; i < length; i++ ) {
			Method method = methods[i];
			name = method.getName();

			// Only the prefix is checked, so getClass from Object is always included and names
			// such as "settle" also match. Parameter counts are not checked.
			if ( name.startsWith("get") || name.startsWith("set") ) {
				al.add(method);
			}
		}

		Method[] rets = new Method[al.size()];
		int i = 0;
		// Copies the collected list into a typed array of the same size.
		for ( Iterator itr=al.iterator(); itr.hasNext(); ) {
			rets[i++] = (Method)itr.next();
		}

		return rets;
	}

    /**
     * 取o对应的类中的所有方法的方法名
     * @param o Object
     * @return o的所有方法的方法名
     */
    public static String[] getInstanceMethodNames(Object o) {
        Method[] methods = ObjectUtil.getInstanceMethods(o);

        if (methods == null || methods.length == 0) {
            return null;
        } else {
            String[] strs = new String[methods.length];
            for (int i = 0; i < methods.length; i++) {
                // Overloaded methods produce repeated names.
                strs[i] = methods[i].getName();
            }

            return strs;
        }
    }

	/**
	 * 取o对应的类中的的get/set方法的方法名
	 * @param o Object
	 * @return o的get/set方法的方法名
	 */
	public static String[] getInstanceXetterNames(Object o) {
		Method[] methods = ObjectUtil.getInstanceXetters(o);

		if ( methods == null || methods.length == 0 ) {
			return null;
		}

		String[] strs = new String[methods.length];
		for ( int i = 0; i < methods.length; i++ ) {
			strs[i] = methods[i].getName();
		}

		return strs;
	}

	/**
	 * 取o对应的类中的读写属性对应的方法
	 * @param o Object
	 * @return Map - o对应的类中的读写属性对应的get/set方法
	 */
	public static Map getInstanceRWPropMethods(Object o) {
		Method[] methods = ObjectUtil.getInstanceXetters(o);

		if ( methods == null || methods.length == 0 )
			return null;

		String name = null;
		Map getters = new Hashtable(methods.length);
		Map setters = new Hashtable(methods.length);
		for ( int i = 0; i < methods.length; i++ ) {
			Method method = methods[i];
			name = method.getName();
			// The key is the name after the three-letter prefix, so getName and setName both map
			// to "Name". With overloads, a later method in getMethods order replaces an earlier
			// one under the same key.
			if ( name.startsWith("get") ) {
				getters.put(name.substring(3), method);
			}
			if ( name.startsWith("set") ) {
				setters.put(name.substring(3), method);
			}
		}

		// The result maps each getter Method to its setter, ordered by PropertyMethodComparator.
		// Getters with no matching setter, such as getClass, are left out.
		Map results = new TreeMap(new PropertyMethodComparator());
		Method getter = null;
		Method setter = null;
		for ( Iterator iterator = getters.keySet().iterator(); iterator.hasNext(); ) {
			String key = (String)iterator.next();
			getter = (Method)getters.get(key);
			if ( getter == null ) {
				continue;
			}
			setter = (Method)setters.get(key);
			if ( setter == null ) {
				continue;
			}

			results.put(getter, setter);
		}

		// Clearing the temporary maps only empties them; results keeps its own references to the
		// Method objects.
		getters.clear();
		setters.clear();

		return results;
	}

    /**
     * 检查o是否是类或接口clazz的实例
     * @param o Object
     * @param clazz 目标类
     * @return 是否为目标类的实例
     */
    public static boolean checkInstance(Object o, Class clazz) {
		if ( o == null || clazz == null ) return false;

		// isInstance is also true for subclasses and implemented interfaces.
		return clazz.isInstance(o);
    }

    /**
     * 检查o是否是名为className的类或接口的实例
     * @param o Object
     * @param className 目标类名
     * @return 是否为目标类的实例
     */
    public static boolean checkInstance(Object o, String className) {
        if (o == null || className == null || className.length() == 0) {
            return false;
        }

        try {
            // Class.forName loads and initializes the named class. An unknown name is logged and
            // gives false.
            Class clazz = Class.forName(className);

			return ObjectUtil.checkInstance(o, clazz);
        } catch (ClassNotFoundException e) {
        	FileLogger.error(e);
        	return false;
        }
    }

    /**
     * 检查类clazz是否实现了接口interfaceName
     * @param clazz 类
     * @param interfaceName 接口
     * @return 类clazz是否实现了接口interfaceName
     */
    public static boolean checkInterface(Class clazz, String interfaceName) {
    	if ( clazz == null || interfaceName == null || interfaceName.length() == 0 ) {
    		return false;
    	}

    	// getInterfaces lists only the interfaces this class declares directly, not those declared
    	// by its superclasses.
    	Class[] interfaces = clazz.getInterfaces();
    	for ( int i = 0; i < interfaces.length; i++ ) {
    		Class iface = interfaces[i];
    		// The match is a case-insensitive substring, not an exact name. For ArrayList,
    		// "serial" matches java.io.Serializable.
    		if ( iface.getName().toLowerCase().indexOf(interfaceName.toLowerCase()) >= 0 ) {
    			return true;
    		}
    	}

    	// The class's own name is checked too, so a class whose name contains interfaceName also
    	// passes.
    	if ( clazz.getName().toLowerCase().indexOf(interfaceName.toLowerCase()) >= 0 ) {
    		return true;
    	}

    	return false;
    }

    /**
     * 取的根据raw类型为type的对象
     * @param type 对象的类型
     * @param raw 对象的原始值
     * @return 对象
     */
    public static Object getResult(String type, String raw) {
        if (type == null || type.length() == 0) return null;

        String src = raw;
        // A null or empty raw becomes "0", so numeric types get zero, booleans get false and char
        // gets '0'. The String and Object branches still see raw itself.
        if (src == null || src.length() == 0) {
            src = "0";
        }
        if (type.equals("boolean") || type.equals("java.lang.Boolean")) {
            if (src == null || src.length() == 0) {
                return Boolean.FALSE;
            } else {
                // Only "1", and "yes", "true" or "y" in any case, give TRUE; everything else gives
                // FALSE.
                return (src.equals("1") || src.equalsIgnoreCase("yes") || src.equalsIgnoreCase("true") || src.equalsIgnoreCase("y")) ? Boolean.TRUE : Boolean.FALSE;
            }
        }

        if (type.equals("java.lang.String")) {
            // A null raw becomes an empty string; any other raw is returned as is.
            return (raw == null) ? "" : raw;
        }

        if (type.equals("char") || type.equals("java.lang.Character")) {
            return new Character(src.charAt(0));
        }

        if (type.equals("byte") || type.equals("java.lang.Byte")) {
            // Non-numeric text makes valueOf throw NumberFormatException, which is not caught
            // here.
            return Byte.valueOf(src);
        }

        if (type.equals("short") || type.equals("java.lang.Short")) {
            return Short.valueOf(src);
        }

        if (type.equals("int") || type.equals("java.lang.Integer")) {
            return Integer.valueOf(src);
        }

        if (type.equals("long") || type.equals("java.lang.Long")) {
            return Long.valueOf(src);
        }

        if (type.equals("float") || type.equals("java.lang.Float")) {
            return Float.valueOf(src);
        }

        if (type.equals("double") || type.equals("java.lang.Double")) {
            return Double.valueOf(src);
        }

        if (type.equals("java.lang.Object")) {
            return raw;
        }
        // For any other type name, an instance is created by Instance.newInstance without using
        // raw. If that yields null, raw is returned instead.
        Object obj = Instance.newInstance(type);
        if (obj == null) {
            return raw;
        }
        return obj;
    }

    /**
     * 取的根据raw类型为type的包裹对象
     * @param type 对象的类型
     * @param raw 对象的原始值
     * @return 对象
     */
    public static Object getBoxResult(String type, String raw) {
        // Same steps and results as getResult(String, String).
        if (type == null || type.length() == 0) return null;

        String src = raw;
        if (src == null || src.length() == 0) {
            src = "0";
        }
        if (type.equals("boolean") || type.equals("java.lang.Boolean")) {
            if (src == null || src.length() == 0) {
                return Boolean.FALSE;
            } else {
                return (src.equals("1") || src.equalsIgnoreCase("yes") || src.equalsIgnoreCase("true") || src.equalsIgnoreCase("y")) ? Boolean.TRUE : Boolean.FALSE;
            }
        }

        if (type.equals("java.lang.String")) {
            return (raw == null) ? "" : raw;
        }

        if (type.equals("char") || type.equals("java.lang.Character")) {
            return new Character(src.charAt(0));
        }

        if (type.equals("byte") || type.equals("java.lang.Byte")) {
            return Byte.valueOf(src);
        }

        if (type.equals("short") || type.equals("java.lang.Short")) {
            return Short.valueOf(src);
        }

        if (type.equals("int") || type.equals("java.lang.Integer")) {
            return Integer.valueOf(src);
        }

        if (type.equals("long") || type.equals("java.lang.Long")) {
            return Long.valueOf(src);
        }

        if (type.equals("float") || type.equals("java.lang.Float")) {
            return Float.valueOf(src);
        }

        if (type.equals("double") || type.equals("java.lang.Double")) {
            return Double.valueOf(src);
        }

        if (type.equals("java.lang.Object")) {
            return raw;
        }
        Object obj = Instance.newInstance(type);
        if (obj == null) {
            return raw;
        }
        return obj;
    }

    /**
     * 取的根据raw类型为cls的对象
     * @param cls 对象的类型
     * @param raw 对象的原始值
     * @return 对象
     */
    public static Object getResult(Class cls, String raw) {
        // Unlike the String-typed overload, a null or empty raw gives null here instead of a zero
        // value. cls.getName() yields "int" for int.class, so the primitive branches still match.
        if (cls == null || raw == null || raw.length() == 0) return null;
        return getResult(cls.getName(), raw);
    }

    /**
     * Wrapper class names used by checkPrimitiveObject; primitive keywords such as "int" are not
     * listed.
     */
    public static final String[] PRIMITIVE_TYPES = { "java.lang.Boolean",
		"java.lang.Character", "java.lang.Byte", "java.lang.Short",
		"java.lang.Integer", "java.lang.Long", "java.lang.Float",
		"java.lang.Double"
	};

	/**
	 * 检查类型串是否基本类型串
	 * @param className - String
	 * @return 检查结果，true-基本类型，false-非基本类型
	 */
	public static boolean checkPrimitiveObject(String className) {

		// Wrapper names are compared ignoring case, while "java.lang.String" must match exactly.
		// className must not be null, or className.equals below throws.
		for ( int i = 0; i < PRIMITIVE_TYPES.length; i++ ) {
			if ( PRIMITIVE_TYPES[i].equalsIgnoreCase(className) ) {
				return true;
			}
		}

		if ( className.equals("java.lang.String") ) {
			return true;
		}

		return false;
	}
}
