/*
 * Lets one part of the app claim a back press before the default handling.
 */
package com.alnetia.tf;

/**
 * Asked first when back is pressed; true consumes the press.
 */
public interface TfBackButtonHandler
{
   boolean cbOnBackPressed();
}
