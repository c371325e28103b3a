/*
 * Holds a BeadFragment, a class and an arbitrary data object together.
 */
package com.telraria.smarthome.ui.fragment;

public class FragmentParam
{
    public BeadFragment from;
    public Class<?> cls;
    public Object data;
}
