/*
 * Checks that convertToBundle keeps a JSON decimal as a double and a whole number as an int in the
 * Bundle.
 */
package com.velrotor.stepcounter.util;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvertUtilTest {

    @Test
    public void decimalNumbersReachTheBundle() {
        Bundle bundle = ConvertUtil.convertToBundle(JSON.parseObject("{\"weight\":60.5,\"steps\":12}"));
        assertEquals(60.5, bundle.getDouble("weight"), 0.0);
        assertEquals(12, bundle.getInt("steps"));
    }
}
