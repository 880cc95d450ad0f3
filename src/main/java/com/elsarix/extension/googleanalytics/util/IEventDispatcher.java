package com.elsarix.extension.googleanalytics.util;

/**
 * What the controller is given to send events through; the extension's context implements it.
 */
public interface IEventDispatcher
{
}
