// Stand-in for the HCI cloud speech SDK (absent): ASR init parameters.
package com.velvalia.hcicloudsdk.common.asr;

import com.velvalia.hcicloudsdk.common.ParamProcessor;

public class AsrInitParam extends ParamProcessor {
}
