/*
 * Builds one JSON payload from device data, the current user id and a batch of events, and posts
 * it to the event endpoint. post gathers the device fields through DeviceManager. It then converts
 * everything with parseData2Json into an object holding a "client" object and an "events" array.
 * Finally it picks the multi-event or the single-event network call by the size of the list, and
 * reports whether that call succeeded.
 */
package com.zenlanor.statistics;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PostDataManager
{
    private Context context;

    PostDataManager(Context context)
    {
        this.context = context;
    }

    /**
     * 
     * 发送数据到后台
     * @param events
     * @return
     */
    boolean post(ArrayList<Event> events)
    {
        // Starts true and is cleared when the chosen network call fails or when no call is made.
        boolean isSuccess = true;
        DeviceManager manager = new DeviceManager(context);
        AnalysisData data = manager.getAnalysisData();
        data.setUserId(CYAgent.USER_ID);
        // The list is stored as given; parseData2Json reads it back through getEvents.
        data.setEvent(events);

        JSONObject jsonObject = parseData2Json(data);

        boolean is = false;
        // A null or empty list makes no request; is stays false, so post returns false.
        if (events != null && events.size() > 1) // 多条数据
        {
            is = NetworkUitlity.multPost(CyConstants.URL_EVENT,
                    jsonObject.toString());
        } else if (events != null && events.size() == 1) // 单条数据
        {
            is = NetworkUitlity.Post(CyConstants.URL_EVENT,
                    jsonObject.toString());
        }
        if (!is)
        {
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * 
     * 把数据转换为json
     * @param data
     * @return
     */
    private JSONObject parseData2Json(AnalysisData data)
    {
        // data{client{},
        // events[event{},event{}...]}
        JSONObject all = new JSONObject();
        JSONObject client = new JSONObject();
        try
        {
            client.put("appid", data.getAppid());
            client.put("appver", data.getAppver());
            client.put("channel", data.getChannel());
            client.put("sdkver", data.getSdkver());
            client.put("userid", data.getUserId());
            client.put("guid", data.getGuid());
            client.put("imei", data.getImei());
            client.put("module", data.getModule());
            client.put("sr", data.getSr());
            client.put("density", data.getDensity());
            client.put("mac", data.getMac());

            // 扩展
            client.put("udid", data.getUdid());
            client.put("advertid", data.getAdvertid());
            client.put("vendorid", data.getVendorid());
            client.put("ismobile", data.getIsmobile());
            client.put("isp", data.getIsp());
            client.put("ip", data.getIp());
            client.put("nettype", data.getNetType());
            client.put("netstatus", data.getNetStatus());
            client.put("sim", data.getSim());
            client.put("tel", data.getTel());
            client.put("longitude", data.getLongitude());
            client.put("latitude", data.getLatitude());
            client.put("platform", data.getPlatform());
            client.put("os", data.getOs());
            client.put("iscrack", data.getIscrack());
            client.put("ln", data.getLn());
            client.put("timezone", data.getTimezone());
            // Request time is sent as a string of whole seconds, e.g. a clock of 4500 ms gives
            // "4".
            client.put("requesttime", "" + System.currentTimeMillis()/1000);
            all.put("client", client);

            JSONArray jsonArray = new JSONArray();
            ArrayList<Event> events = data.getEvents();
            // A null or empty list still yields an empty "events" array in the payload.
            if (events != null && events.size() > 0)
            {
                for (Event event : events)
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("currevent", event.getCurrentEvent());
                    jsonObject.put("isfirst", event.getIsFirst());
                    jsonObject.put("eventtime", event.getEventTime());
                    jsonObject.put("duration", event.getDuration());
                    jsonObject.put("defineid", event.getDefineId());
                    jsonObject.put("pageid", event.getPageid());
                    jsonObject.put("sessionid", event.getSessionId());
                    String params = event.getParams();
                    // Empty or null params are sent as an empty string; otherwise they are sent as a
                    // nested object when they parse as JSON, and as the raw string otherwise.
                    if (TextUtils.isEmpty(params))
                    {
                        jsonObject.put("params", "");
                    } else
                    {
                        try
                        {
                            jsonObject.put("params",
                                    new JSONObject(params));
                        } catch (JSONException e)
                        {
                            jsonObject.put("params", params);
                        }
                    }
                    
                    jsonObject.put("pagedur", event.getPagedur());
                    jsonObject.put("prepageid", event.getPrepageid());
                    jsonObject.put("moduleid", event.getModuleid());
                    String modulecnt = event.getModulecnt();
                    // Unlike params, any exception is caught here, so a modulecnt that does not
                    // parse as a JSON object is sent as the raw value.
                    try
                    {
                        JSONObject jsonObject2= new JSONObject(modulecnt);
                        jsonObject.put("modulecnt", jsonObject2);
                    } catch (Exception e)
                    {
                        jsonObject.put("modulecnt", modulecnt);
                    }
                    jsonArray.put(jsonObject);
                }
            }

            all.put("events", jsonArray);
        } catch (JSONException e)
        {
            // A JSONException stops the building, but the partly filled object is still returned,
            // so post sends whatever was put before the failure.
            e.printStackTrace();
        }
        return all;
    }

}
