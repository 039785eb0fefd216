package com.symerex.client.rest.data;

/**
 * Answer of the url_template.json request: the URL template for one media class and transport,
 * with placeholders the client fills in before use.
 */
public class TemplateResponse {

    public String template;
}
