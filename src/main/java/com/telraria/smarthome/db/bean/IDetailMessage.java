/*
 * Lets each kind of detail message return the MessageAbstract header it belongs to.
 */
package com.telraria.smarthome.db.bean;

public interface IDetailMessage {

	public MessageAbstract getMessageAbstract();
}
