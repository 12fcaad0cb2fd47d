/*
 * Callbacks that fragments can call to swap in another fragment, move a step view, pass an id with
 * a string map, or clear all fragments.
 */
package com.example.admin.pe.interfaces;

import androidx.fragment.app.Fragment;

import java.util.Map;

public interface FragmentChangeListener
{
    public void replaceFragment(Fragment fragment, String step);
    public void NextStepFragment(Fragment fragment, String position);
    public void PassValues(int id, Map<String, String> ActivityData);
    public void setStepViewPosition(String position);
    public void removeAllFragments();
}
