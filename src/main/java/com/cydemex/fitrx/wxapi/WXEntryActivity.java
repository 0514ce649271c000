/*
 * Subclasses AbsWXCallbackActivity unchanged, so all callback handling comes from that base class.
 */
package com.cydemex.fitrx.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity  extends AbsWXCallbackActivity {}
