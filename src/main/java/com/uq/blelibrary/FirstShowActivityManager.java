package com.uq.blelibrary;

import android.app.Activity;

/**
 * Holds a single Activity. The first add wins, and later adds are ignored while one is held.
 */
enum FirstShowActivityManager {
    INSTANCE;

    private Resource instance = new Resource();

    public Resource getInstance() {
        return instance;
    }

    public void clear() {
        instance.activity = null;
        // A fresh Resource, so clear can be called again and the next add is taken.
        instance = new Resource();
    }

    public static class Resource {

        private Activity activity;

        private Resource() {
            System.out.println("创建了Resource实例!");
        }

        public void add(Activity activity) {
            //这个这里这么写是防止重复添加 还是以需求为主，如果多个地方用到 记得clear
             if (this.activity==null) {
              this.activity = activity;     //添加资源
             }
        }

        public Activity get() {
           return activity;         //获取资源
        }

    }
}
