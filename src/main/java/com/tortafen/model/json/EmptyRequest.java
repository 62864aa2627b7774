/*
 * Builds the smallest request body, {"input_code": pass code, "input_datas": []}, with no fields
 * of its own to set.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class EmptyRequest extends WebPostImpl
{

    public EmptyRequest()
    {}

    @Override
    public String getJSONResult()
    {
        JSONStringer jsonStringer = null;
        String jsonString = null;
        try
        {
            jsonStringer = new JSONStringer();
            jsonStringer.object();
            jsonStringer.key("input_code").value(mPassCode);
            // The array is opened and closed at once, so input_datas is present but empty, with no
            // element at all rather than one empty object.
            jsonStringer.key("input_datas").array().endArray();
            jsonStringer.endObject();
            jsonString = jsonStringer.toString();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return jsonString;
    }
}
