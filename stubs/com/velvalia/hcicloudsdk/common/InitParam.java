// Stand-in for the HCI cloud speech SDK (absent): system init parameters.
package com.velvalia.hcicloudsdk.common;

public class InitParam extends ParamProcessor {
}
