package com.telraria.smarthome.ui.fragment;

public interface IBeadFragment {

	/**
	 * notifies the fragment that it is going to be on the top <br>
	 * 
	 * @param o
	 *            data<br>
	 */
	public void onEnter(Object o);

	/**
	 * the fragment is hiding<br>
	 */
	public void onLeave();

	/**
	 * Counterpart of onBackWithData for a return that carries no data.
	 */
	public void onBack();

	/**
	 * the fragment is aimed to deliver data<br>
	 */
	public void onBackWithData(Object o);

	/**
	 * the fragment needn't furtherly process back pressed case if this method
	 * return true<br>
	 */
	public boolean processBackPressed();
}
