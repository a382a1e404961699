/*
 * Declares no members, so it only exposes the UmengStats reporting methods under its own class
 * name.
 */
package com.belrefen.common.util;

public class AppUmengStats extends UmengStats

{

}
