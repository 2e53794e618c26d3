package main;

public final class SceneScripts {

    // Built-in actor records of a scene (11 shorts each); the records ship as /s_date/scriptS.bin
    static short[] getScript(int scene) {
        return null;
    }

    // Built-in extra actor records of a scene; the records ship as /m_s_date/m_scriptS.bin
    static short[] getExtraScript(int scene) {
        return null;
    }
}
