package com.symerex.client.rest.data;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A user profile of an account, as the profile service sends and receives it. The service keeps
 * the flags is_admin_profile and eula_accepted as the strings "true"/"false".
 */
public class Profile {
    public String profile_id;
    public String account_id;
    public String user_nick_name;
    public String avatar;
    public String avatar_url;
    public String is_admin_profile;
    public String eula_accepted;
    public String email;
    public String carrier;
    public String address_postal_code;
    public String last_channel_id;
    public boolean has_overlay_been_shown_on_search_screen;
    public Account account;
    public List<ExtendedProperty> extended_property = new ArrayList<>();

    public Profile() {
    }

    /**
     * Copies the given profile. The account and the extended properties are shared with it; the
     * list itself is a new one.
     */
    public Profile(Profile other) {
        profile_id = other.profile_id;
        account_id = other.account_id;
        user_nick_name = other.user_nick_name;
        avatar = other.avatar;
        avatar_url = other.avatar_url;
        is_admin_profile = other.is_admin_profile;
        eula_accepted = other.eula_accepted;
        email = other.email;
        carrier = other.carrier;
        address_postal_code = other.address_postal_code;
        last_channel_id = other.last_channel_id;
        has_overlay_been_shown_on_search_screen = other.has_overlay_been_shown_on_search_screen;
        account = other.account;
        extended_property = other.extended_property != null
                ? new ArrayList<>(other.extended_property) : new ArrayList<>();
    }

    /**
     * @return the value of the field with the given (wire) name as text, or "" when there is no
     * such field or it holds no value
     */
    public String getField(String name) {
        if (name == null) {
            return "";
        }
        try {
            Field field = Profile.class.getField(name);
            Object value = field.get(this);
            return value != null ? String.valueOf(value) : "";
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return "";
        }
    }
}
