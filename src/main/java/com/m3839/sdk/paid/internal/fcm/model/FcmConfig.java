/*
 * Holds the latest heartbeat result. parse copies the scalar fields and rebuilds the popup and
 * countdown lists from a reply's result object, and FcmManager reads them through the getters to
 * drive the countdown and popups. Every popup-like object uses the same field mapping, with
 * helpers for tips, link, buttons, final and close button. Before the first parse, the lists,
 * token and offline item are null and the ints are 0.
 */
package com.m3839.sdk.paid.internal.fcm.model;

import com.m3839.sdk.paid.internal.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FcmConfig {
    private int interval;
    private String token;
    private int timeRemaining;
    private int idcardStatus;
    private int playtime;
    private List<FcmPopupConfig> popItems;
    private List<FcmPopupConfig> countdownItems;
    private FcmPopupConfig offlineItem;

    /**
     * org.json opt calls give 0 or an empty string for missing keys, so a reply without a token
     * leaves it empty, and the next heartbeat omits it.
     */
    public void parse(JSONObject data) {
        interval = data.optInt("interval");
        token = data.optString("token");
        timeRemaining = data.optInt("time_remaining");
        idcardStatus = data.optInt("idcard_status");
        playtime = data.optInt("playtime");

        parsePopItems(data.optJSONArray("pop_config"));
        parseCountdownItems(data.optJSONArray("countdown"));
        parseOffline(data.optJSONObject("offline"));
    }

    /**
     * Always assigns a new list, so an absent or empty pop_config yields an empty list rather than
     * null, and FcmManager can call size directly.
     */
    private void parsePopItems(JSONArray popConfig) {
        popItems = new ArrayList<>();
        if (popConfig != null) {
            int size = popConfig.length();
            for (int i = 0; i < size; i++) {
                JSONObject pc = popConfig.optJSONObject(i);
                FcmPopupConfig item = new FcmPopupConfig();
                item.type = pc.optInt("type");
                item.onlyFirst = pc.optInt("only_first");
                item.moment = pc.optInt("moment");
                item.title = pc.optString("title");
                item.content = pc.optString("content");
                item.tips = parseTips(pc.optJSONArray("tips"));
                item.link = parseLink(pc.optJSONObject("link"));
                item.buttons = parseButtons(pc.optJSONArray("buttons"));
                item.finalButton = parseFinalButton(pc.optJSONObject("final"));
                item.closeButton = parseCloseButton(pc.optJSONObject("close_button"));
                Logger.debug("sdk",item.toString());
                popItems.add(item);
            }
        }
    }

    /**
     * Same mapping as pop_config; FcmManager later sorts this list in place by moment.
     */
    private void parseCountdownItems(JSONArray countdown) {
        countdownItems = new ArrayList<>();
        if (countdown != null) {
            int size = countdown.length();
            for (int i = 0; i < size; i++) {
                JSONObject cd = countdown.optJSONObject(i);

                FcmPopupConfig item = new FcmPopupConfig();
                item.type = cd.optInt("type");
                item.onlyFirst = cd.optInt("only_first");
                item.moment = cd.optInt("moment");
                item.title = cd.optString("title");
                item.content = cd.optString("content");
                item.tips = parseTips(cd.optJSONArray("tips"));
                item.link = parseLink(cd.optJSONObject("link"));
                item.buttons = parseButtons(cd.optJSONArray("buttons"));
                item.finalButton = parseFinalButton(cd.optJSONObject("final"));
                item.closeButton = parseCloseButton(cd.optJSONObject("close_button"));
                Logger.debug("sdk",item.toString());
                countdownItems.add(item);
            }
        }
    }

    /**
     * Returns null when tips is absent and an empty list when it is present but empty, so the two
     * cases stay distinct.
     */
    private List<String> parseTips(JSONArray arr) {
        if (arr == null) return null;
        List<String> list = new ArrayList<>();
        for (int i = 0, len = arr.length(); i < len; i++) {
            list.add(arr.optString(i));
        }
        return list;
    }


    /**
     * A missing url_info gives a link with empty url and target, which showTipDialog treats as
     * having no target.
     */
    private LinkConfig parseLink(JSONObject link) {
        if (link == null) return null;
        String name = link.optString("name");
        JSONObject urlInfo = link.optJSONObject("url_info");
        if (urlInfo != null) {
            String url = urlInfo.optString("url");
            String target = urlInfo.optString("target");
            return new LinkConfig(name, url, target);
        } else {
            return new LinkConfig(name, "", "");
        }
    }

    /**
     * Each entry uses the four-argument constructor when url_info is present and the name-and-func
     * constructor otherwise.
     */
    private List<ButtonConfig> parseButtons(JSONArray arr) {
        if (arr == null) return null;
        List<ButtonConfig> list = new ArrayList<>();
        for (int i = 0, len = arr.length(); i < len; i++) {
            JSONObject btn = arr.optJSONObject(i);
            String name = btn.optString("name");
            String func = btn.optString("func");
            JSONObject urlInfo = btn.optJSONObject("url_info");
            if (urlInfo != null) {
                String url = urlInfo.optString("url");
                String target = urlInfo.optString("target");
                list.add(new ButtonConfig(name, func, url, target));
            } else {
                list.add(new ButtonConfig(name, func));
            }

        }
        return list;
    }

    /**
     * optBoolean reads a missing show as false.
     */
    private CloseButtonConfig parseCloseButton(JSONObject closeButton) {
        if (closeButton == null) return null;
        boolean show = closeButton.optBoolean("show");
        String func = closeButton.optString("func");
        return new CloseButtonConfig(show, func);
    }

    /**
     * A missing time is read as 0.
     */
    private FinalButtonConfig parseFinalButton(JSONObject fin) {
        if (fin == null) return null;
        int time = fin.optInt("time");
        String func = fin.optString("func");

        JSONObject urlInfo = fin.optJSONObject("url_info");
        if (urlInfo != null) {
            String url = urlInfo.optString("url");
            String target = urlInfo.optString("target");
            return new FinalButtonConfig(time, func, url, target);
        } else {
            return new FinalButtonConfig(time, func);
        }
    }

    /**
     * Replaces offlineItem only when the reply has an offline object; otherwise the item from an
     * earlier reply is kept. moment is not read for this item.
     */
    private void parseOffline(JSONObject offline) {
        if (offline != null) {
            offlineItem = new FcmPopupConfig();
            offlineItem.type = offline.optInt("type");
            offlineItem.onlyFirst = offline.optInt("only_first");
            offlineItem.title = offline.optString("title");
            offlineItem.content = offline.optString("content");
            offlineItem.tips = parseTips(offline.optJSONArray("tips"));
            offlineItem.link = parseLink(offline.optJSONObject("link"));
            offlineItem.buttons = parseButtons(offline.optJSONArray("buttons"));
            offlineItem.finalButton = parseFinalButton(offline.optJSONObject("final"));
            offlineItem.closeButton = parseCloseButton(offline.optJSONObject("close_button"));
        }
    }

    public int getInterval() {
        return interval;
    }

    public String getToken() {
        return token;
    }

    public int getTimeRemaining() {
        return timeRemaining;
    }

    public List<FcmPopupConfig> getPopItems() {
        return popItems;
    }
    /**
     * Returns the stored list itself, which getSortedCountdowns sorts in place.
     */
    public List<FcmPopupConfig> getCountdownItems() {
        return countdownItems;
    }

    public FcmPopupConfig getOfflineItem() {
        return offlineItem;
    }
}
