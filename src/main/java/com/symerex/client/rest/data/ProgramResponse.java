package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Programs answered by the guide service, in server order.
 */
public class ProgramResponse {
    /**
     * Number of programs the whole answer holds; pages are fetched until this many are read.
     */
    public int total;
    public List<ProgramData> programs = new ArrayList<>();
}
