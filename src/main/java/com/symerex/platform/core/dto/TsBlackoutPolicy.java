package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One blackout policy of a channel for a time span. An empty deviceTypes list applies to every
 * device; actions.content names the media shown instead of the channel's own.
 */
public class TsBlackoutPolicy {

    @SerializedName("id")
    public String id;

    @SerializedName("start")
    public String start;

    @SerializedName("end")
    public String end;

    @SerializedName("deviceTypes")
    public List<String> deviceTypes = new ArrayList<>();

    @SerializedName("actions")
    public Actions actions;
}
