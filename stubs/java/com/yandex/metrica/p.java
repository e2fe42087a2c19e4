// Stand-in for the Yandex AppMetrica SDK (not served by any registry): the device guid, null until YandexMetrica.activate ran.
package com.yandex.metrica;

public class p {
    static String guid;

    public static String guid() {
        return guid;
    }
}
