/*
 * Builds a configuration request XML and hands the reply to an IConfigResponseReceived listener.
 * getVignetXML creates a fresh ConfigurationRequest on every call from the app token and the
 * current default locale. OnResponseReceived passes both reply strings to the listener unchanged.
 */
package org.lordator.accessderm.network.login;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.Locale;

import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.util.ApplicationData;
import org.lordator.accessderm.xml.ConfigurationRequest;

public class ConfigurationRetrieverHelper extends VignetHttpHelper {

	Context mContext = null;
	IConfigResponseReceived mListener  = null;
	
	public ConfigurationRetrieverHelper(Context context, IConfigResponseReceived listener) {
		this.mContext = context;
		this.mListener = listener;
		
	}
	
	@Override
	public String getVignetXML() {

		// The language code is upper-cased, so a default locale of en_US sends EN.
		ConfigurationRequest configurationRequest = new ConfigurationRequest("1111", ApplicationData.APP_TOKEN, Locale.getDefault().getLanguage().toUpperCase());
		
		XStream xstream = new XStream(new DomDriver());
        xstream.alias("ConfigurationRequest",ConfigurationRequest.class);
        // The ConfigVersion field is left out of the XML entirely.
        xstream.omitField(ConfigurationRequest.class, "ConfigVersion");
		
		String configurationRequestXML = xstream.toXML(configurationRequest);
		
		return configurationRequestXML;
	}
	
	@Override
	public void OnResponseReceived(String resMessage, String data) {
		mListener.onConfigResponseReceived(resMessage, data);
		
	}

}
