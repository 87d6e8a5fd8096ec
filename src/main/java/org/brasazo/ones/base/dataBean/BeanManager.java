/*
 * Process-wide registry from a request head string to the bean class that ParseData uses to
 * deserialize that response's data. getInstance lazily creates the single instance under the class
 * lock, and an unknown key yields null.
 */
package org.brasazo.ones.base.dataBean;

import java.util.HashMap;
import java.util.Map;

public class BeanManager {

    private Map<String, Class> beanClasses = new HashMap<String, Class>();

    //单例模式
    private static BeanManager instance;

    public static synchronized BeanManager getInstance() {
        if (instance == null) {
            instance = new BeanManager();
        }
        return instance;
    }

    public Class get(String key) {
        if (beanClasses != null) {
            return beanClasses.get(key);
        }
        return null;
    }

    public void put(String key, Class value) {
        if (beanClasses != null) {
            beanClasses.put(key, value);
        }
    }
}
