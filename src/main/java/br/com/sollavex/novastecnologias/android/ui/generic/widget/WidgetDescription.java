package br.com.sollavex.novastecnologias.android.ui.generic.widget;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class WidgetDescription {
	private Hashtable<String, Vector<String>> mProps = new Hashtable<String, Vector<String>>();
	private Hashtable<String, Vector<Object>> mObjProps;
		
	/** Constructor */
	public WidgetDescription( String prop, String...vals ) {
		mProps.put( prop, new Vector<String>( Arrays.asList( vals ) ) );
		mObjProps = new Hashtable<String, Vector<Object>>();
	}

	/**
	 * Associates the provided vector of strings with the provided property
	 * 
	 * @param key Property of the object
	 * @param value vector of string with the property
	 */
	public void setProp(String key, Vector<String> value) {
		mProps.put( key, value );
	}

	/**
	 * Associates the provided array of strings with the provided property
	 *
	 * @param key 	Property of the object
	 * @param vals 	Array of string with the property
	 */
	public void setProp( String key, String... vals ) {
		Vector<String> props = new Vector<String>();
		for (int i = 0; i < vals.length; i++) {
			props.add(vals[i]);
		}
		mProps.put(key, props);
	}


	/**
	 * Associate the provided value to the provided property 
	 * 
	 * @param key 	Property of the object
	 * @param value value to be associated with the property
	 */
	public void setProp(String key, String value) {
		Vector<String> props;
		// Reading and then writing the key are two separate Hashtable calls.
		if (mProps.get(key) != null) {
			props = mProps.get(key);
		}
		else {
			props =	new Vector<String>();
		}
		
		props.add(value);
		mProps.put(key, props);
	}

	/**
	 * Gets the values of the property of the object.
	 * 
	 * @param prop Property to query
	 * @return vector with the values for the provided property or null if the object does not have the property
	 */
	public Vector<String> getProp(String prop) {
		return mProps.get(prop);
	}
	
	/**
	 * Replaces the values on the key. A lone Object[] argument is used as the value list itself.
	 */
	public void setObjProp( String key, Object...vals ) {
		Vector<Object> props = new Vector<Object>();
		for (int i = 0; i < vals.length; i++) {
			props.add( vals[ i ] );
		}
		mObjProps.put(key, props);
	}
	
	/**
	 * A single argument chooses this overload, which appends instead of replacing.
	 */
	public void setObjProp(String key, Object value) {
		Vector<Object> props;
		if (mObjProps.get(key) != null) {
			props = mObjProps.get(key);
		}
		else {
			props =	new Vector<Object>();
		}
		
		props.add(value);
		mObjProps.put(key, props);
	}
	
	public Vector<Object> getObjectProp(String prop) {
		return mObjProps.get(prop);
	}	
}
