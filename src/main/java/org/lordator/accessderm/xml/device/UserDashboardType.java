/*
 * Bundles a RespHeaderType, an app token and a ReservedDataType of four spare strings. It has no
 * list of dashboard items, unlike the common class of the same name. Every field is null after the
 * no-arg constructor.
 */
package org.lordator.accessderm.xml.device;

import org.lordator.accessderm.xml.common.ReservedDataType;
import org.lordator.accessderm.xml.common.RespHeaderType;

/**
 * Shares its simple name with org.lordator.accessderm.xml.common.UserDashboardType, a different class,
 * so code using both must qualify one.
 */
public class UserDashboardType{
	/**
	 * These fields are package-private, so classes in this package can set them without going
	 * through the setters.
	 */
	RespHeaderType RespHeader;
    String AppToken;
    ReservedDataType Reserved;
    
    public UserDashboardType() {
		super();
	}

	/**
	 * The third parameter is named ReservedDataType, like its type. Inside this body that name
	 * means the parameter.
	 */
	public UserDashboardType(RespHeaderType RespHeader, 
			                 String AppToken, 
			                 ReservedDataType ReservedDataType ) {
		super();
		this.RespHeader = RespHeader;
		this.AppToken = AppToken;
		this.Reserved = ReservedDataType;
	}
	
	public RespHeaderType getRespHeader() {
		return RespHeader;
	}

	public void setRespHeader(RespHeaderType respHeader) {
		RespHeader = respHeader;
	}

	public String getAppToken() {
		return AppToken;
	}

	public void setAppToken(String appToken) {
		AppToken = appToken;
	}

	public ReservedDataType getReserved() {
		return Reserved;
	}

	public void setReserved(ReservedDataType reservedDataType) {
		Reserved = reservedDataType;
	}
}
