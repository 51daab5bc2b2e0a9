/*
 * Collects several ArticleItem entries in one message of type 6. The articles string is the raw
 * JSON text that serialize writes, and BaseMessage.fillFromJson parses it into articleList.
 */
package com.icbc.im.datastruct.message;

import com.icbc.im.datastruct.ChatSession;

import java.util.ArrayList;

/**
 * 【文章集合类】
 */
public class ArticlesMessage extends BaseMessage {
    private String title;
    private String articles;
    private ArrayList<ArticleItem> articleList = new ArrayList<ArticleItem>();

    public ArticlesMessage(ChatSession ctx) {
        super(ctx);
        setType(6);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Counts parsed items in the list, not entries in the articles text, so it stays 0 until the
     * list is filled.
     */
    public long getArticleCount() {
        return this.articleList.size();
    }

    public void setArticles(String articles) {
        this.articles = articles;
    }

    public ArrayList<ArticleItem> getArticleList() {
        return this.articleList;
    }

    public String getArticles() {
        return articles;
    }

}
