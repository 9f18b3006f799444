/*
 * Empty request header type with no fields or methods.
 */
package org.lordator.accessderm.xml.common;

public class GuestReqHeaderType{

}
