package com.lanronia.objectindex.framework;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.objectindex.ObjectIndexRuntimeException;

import java.lang.reflect.Method;

/**
 * Utilities for dealing with generic classes.
 */
public final class GenericUtils
{
	/**
	 * Builds the translator properties enum class name from the type's class name; a missing class
	 * surfaces as ObjectIndexRuntimeException.
	 */
	public static Class<?> getPropertiesClass( EnumObjectType type )
	{		
		// type values 100 and 117 use the procedure and function properties classes
		switch(type.getValue())
		{
			// Reassigning the parameter only redirects the lookup below; the caller's value is
			// unchanged.
			case 100: type = EnumObjectType.PROCEDURE; break;
			case 117: type = EnumObjectType.FUNCTION; break;
		}
		
		String propertiesClassName = "com.lanronia.dbobject.translator.properties.Enum" + type.getClassName() + "Properties"; //$NON-NLS-1$ //$NON-NLS-2$
		try
		{
			return Class.forName(propertiesClassName);
		}
		catch(ClassNotFoundException e)
		{
			throw new ObjectIndexRuntimeException(Messages.ErrorResolvingPropertiesClass, e);
		}		
	}
	
	/**
	 * Both an unknown type name and a missing generic class end in ObjectIndexRuntimeException,
	 * with different messages.
	 */
	public static Class getGenericClass(String type)
	{
		EnumObjectType objectType = getObjectType(type);
		
		String className = "com.lanronia.dbobject.generic." + objectType.getClassName();
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			throw new ObjectIndexRuntimeException(Messages.ErrorResolvingGenericClass, e);
		}
	}
	
	public static EnumObjectType getObjectType(String type)
	{
		try
		{
			// Any exception from the lookup is wrapped, so callers handle one exception type.
			return EnumObjectType.get(type);
		}
		catch(Exception e)
		{
			throw new ObjectIndexRuntimeException(Messages.ErrorInvalidObjectType, e);
		}
	}
	
	public static ObjectIdentifier getObjectIdentifier(String type)
	{
		return GenericFactory.eINSTANCE.createObjectIdentifier(getObjectType(type));
	}
	
	/**
	 * Obtain the property from the object root using the name.
	 * @param root the object to obtain the property from
	 * @param propertyName the name of the property to obtain
	 * @return the value of the property
	 * @throws ObjectIndexRuntimeException is the value cannot be obtained or the property is non existant
	 */
	public static Object getProperty(ObjectRoot root, String propertyName)
	{
		try
		{
			// Only public no-argument getters, inherited ones included, are found; the name must
			// match the getter's case, e.g. "Name" finds getName.
			Method method = root.getClass().getMethod("get" + propertyName, (Class[])null); //$NON-NLS-1$
			return method.invoke(root, (Object[])null);
		}
		catch(Exception e)
		{
			throw new ObjectIndexRuntimeException(Messages.ErrorInvalidPropertyName, e);
		}
	}
	
	private GenericUtils()
	{
		
	}
}
