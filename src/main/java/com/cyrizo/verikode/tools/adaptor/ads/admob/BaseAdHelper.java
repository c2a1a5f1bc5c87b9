/*
 * Abstract class that declares no fields or methods, so it holds no behaviour.
 */
package com.cyrizo.verikode.tools.adaptor.ads.admob;

public abstract class BaseAdHelper {

}
