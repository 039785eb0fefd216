package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile settings sent to or read from the profile settings service.
 */
public class Settings {

    @SerializedName("settings")
    public List<Setting> settings = new ArrayList<>();
}
