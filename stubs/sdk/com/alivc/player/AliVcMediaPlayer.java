// Stand-in for the Aliyun player SDK's AliVcMediaPlayer (only declared as a field type by the callers).
package com.alivc.player;

public class AliVcMediaPlayer {
}
