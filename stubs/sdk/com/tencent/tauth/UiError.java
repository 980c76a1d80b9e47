/*
 * Stand-in for the Tencent QQ SDK: an error of a QQ call. The stand-in sign-in
 * never fails, so none is made.
 */
package com.tencent.tauth;

/**
 * Error of a QQ call (stand-in).
 */
public class UiError {
}
