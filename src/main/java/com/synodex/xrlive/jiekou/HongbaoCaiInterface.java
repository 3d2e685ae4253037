/*
 * Callback with a hongbao JSON object and its id; the message page hands it to MessageAdapter.
 */
package com.synodex.xrlive.jiekou;

import org.json.JSONObject;

public interface HongbaoCaiInterface {
    public void onclick(JSONObject hongbao, int hongbaoid);
}
