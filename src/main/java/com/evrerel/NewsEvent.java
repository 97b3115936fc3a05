/*
 * EventBus message that carries a URL for ESBWebView.onNewsEvent to load.
 */
package com.evrerel;

public class NewsEvent
{
    private String url;

    public NewsEvent(String url)
    {
        this.url = url;
    }

    public String getUrl() { return url; }
}
