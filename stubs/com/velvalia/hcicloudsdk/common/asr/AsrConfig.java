// Stand-in for the HCI cloud speech SDK (absent): recognition config.
package com.velvalia.hcicloudsdk.common.asr;

import com.velvalia.hcicloudsdk.common.ParamProcessor;

public class AsrConfig extends ParamProcessor {
}
