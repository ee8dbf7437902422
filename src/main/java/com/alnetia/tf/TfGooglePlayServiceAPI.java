package com.alnetia.tf;

/**
 * A place in the component list; it adds nothing to TfBaseComponent.
 */
public class TfGooglePlayServiceAPI extends TfBaseComponent
{
}
