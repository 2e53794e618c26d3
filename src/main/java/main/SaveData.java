/*
 * Keeps a small block of game state in a MIDP RecordStore named "buylikeshoalin3". save writes the
 * six savedValues entries, then GameData.initialized and GameData.gold, into record 1, and load
 * reads them back in that same order. The static block sets the messages, counts and default saved
 * values before either method runs. Exceptions are caught in both paths, and load prints them.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.Helper;

public final class SaveData {
    private static Helper helper;
    private static boolean initialized;
    private static String[] messages;

    /**
     * Parallel to messages by index, so counts[0] goes with messages[0].
     */
    private static int[] counts;
    private static int[] savedValues;
    private static int gold;
    private static int total;
    private static boolean campForbiden;
    private static boolean enabled;

    static {
        helper = new Helper();
        initialized = false;
        messages = new String[]{"若寒长老生死如何？潜龙谷中存在什么阴谋？答案等待英雄您去揭晓。只需发送2条短信，2元/条（不含通信费），便可永久开启所有关卡。是否支付？", "感谢使用李小龙传奇正版游戏！12元一次激活，永久使用。需使用cmwap联网，重复激活不扣费。", "您的角色已死亡。只需发送1条短信，1元/条（不含通信费），便可恢复所有体力法力原地复活。是否支付？", "若寒长老生死如何？潜龙谷中存在什么阴谋？答案等待英雄您去揭晓。只需发送1条短信，4元/条（不含通信费），便可永久开启所有关卡。是否支付？", "行走江湖没有些银两怎么行？只需发送1条短信，2元/条（不含通信费），便可获得2000游戏币。是否支付？", "您的角色已死亡。只需发送1条短信，1元/条（不含通信费），便可恢复所有体力法力原地复活。是否支付？"};
        counts = new int[]{2, 1, 1, 1, 1, 1};
        int[] msgCounts = {4, 2, 1, 4, 2, 1};
        // These defaults stay in effect until load finds a stored record and overwrites them.
        savedValues = new int[]{1, -1, -1, 1, -1, -1};
        gold = 0;
        total = 0;
        String[][] tempCodes = {{"01", "06", "02", "01", "06", "02"}, {"01", "01", "01", "01", "01", "01"}};
        String[] picMapHint = new String[]{"《少林II元火传奇》", "《少林寺III》", "《情剑天涯-时空之恋》", "《情剑天涯II魔界情缘》"};
        campForbiden = false;
        enabled = false;
        String[] entries = new String[]{"生命力升级上限扩展。", "攻击力升级上限扩展。", "防御力升级上限扩展。", "暴击率升级上限扩展。", "解除生命力升级上限。", "解除攻击力升级上限。", "解除防御力升级上限。", "解除暴击率升级上限。", "激活所有模式。", "激活地狱模式。", "原地复活。", "正版激活。", "双倍经验。", "关卡收费。", "获得韧木弓。", "获得长命锁，四连钻和天之镜。", "获得8个五彩石。", "获得10个金创药。", "双倍经验。", "正版激活。", "获得杨家枪。"};
    }

    /**
     * Returns a constant false and does not read the enabled field.
     */
    public static boolean isEnabled() {
        return false;
    }

    static void reset() {
    }

    // Record layout: every saved value, then GameData's initialized flag and gold.
    public static void save() {
        byte[] data = null;

        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);

            // With six entries this writes 24 bytes, and the boolean and gold int that follow
            // bring the record to 29 bytes.
            for(int index = 0; index < savedValues.length; ++index) {
                dataStream.writeInt(SaveData.savedValues[index]);
            }

            dataStream.writeBoolean(GameData.initialized);
            dataStream.writeInt(GameData.gold);
            data = byteStream.toByteArray();
            byteStream.close();
            dataStream.close();
        } catch (Exception e) {
        }

        try {
            RecordStore store;
            // Only record 1 is used: the first save adds it, and later saves overwrite it in
            // place.
            if ((store = RecordStore.openRecordStore("buylikeshoalin3", true)).getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void load() {
        RecordStore store;
        try {
            // Because the create flag is true, a missing store is created empty, so nothing is
            // read and the static defaults remain.
            if ((store = RecordStore.openRecordStore("buylikeshoalin3", true)).getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                DataInputStream dataStream = new DataInputStream(byteStream);

                // The reads must match save's write order exactly, because the stream has no field
                // markers and any change in savedValues length would shift every later field.
                for(int index = 0; index < savedValues.length; ++index) {
                    savedValues[index] = dataStream.readInt();
                }

                GameData.initialized = dataStream.readBoolean();
                GameData.gold = dataStream.readInt();
                byteStream.close();
                dataStream.close();
            }

            // The store is closed whether or not a record was read.
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

}
