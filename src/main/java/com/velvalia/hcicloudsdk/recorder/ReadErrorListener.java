/*
 * Lets the BufferedAudioRecorder loader thread stop consumption after a device read error.
 * onReadError sets the recorder's stopRequested flag, so it needs an instance made with the
 * one-argument constructor. The class also holds a static helper that turns a PCM byte buffer into
 * a volume level from 0 to 10.
 */
package com.velvalia.hcicloudsdk.recorder;

class ReadErrorListener {
    private BufferedAudioRecorder recorder;

    public static int computeVolume(byte[] audiodata, int avg)
    {
        int v = 0;
        double volume = 0;
        int bufsize = audiodata.length;

        int[] iData = new int[bufsize/2];

        int loadDataBufIndex = 0;
        // Each byte pair is read as a little-endian signed 16-bit sample, so 0xE8 followed by 0x03
        // gives 1000; an odd trailing byte is ignored.
        for (int i = 0; i < bufsize/2; i++)
        {
            int r1 = ((int)audiodata[loadDataBufIndex++]);
            if (r1 < 0)
                r1 += 256;
            short s1 = (short)(r1);

            int r2 = ((int)audiodata[loadDataBufIndex++]);
            if (r2 < 0)
                r2 += 256;
            short s2 = (short)(r2<<8);

            iData[i] = (short)(s1 + s2);
        }

        // A buffer shorter than two bytes yields no samples and returns 0.
        if((iData == null)||(iData.length == 0)){
            return 0;
        }

        // step 2: caculate square data;
        float power = 0;
        for(int i=0; i<iData.length; i++) {
            power += (iData[i]) * (iData[i]);
        }
        power /=iData.length;

        // step 3: caculate Value of energy;
        float Energy = 0;
        for(int i=0; i<iData.length; i++) {
            Energy += iData[i];
        }
        Energy /=iData.length;
        Energy *= Energy;


        // step 4: find the Wave FullScaleValue
        float FullScaleValue = (float)(Math.pow(2, 15)-1);

        // power minus Energy is the sample variance, so a constant offset adds nothing; samples
        // alternating +1000 and -1000 give a root of 1000, and log10(1000*10*1.414/32767 + 1) ≈
        // 0.156, times 10 and truncated, gives 1.
        volume = Math.log10(((Math.sqrt(power-Energy) * 10 *Math.sqrt(2))/FullScaleValue + 1));
        volume *=10;

        v = (int) (volume);
        // Clamped to the range 0 to 10; silence gives log10(1) = 0.
        if (v < 0) v = 0;
        if (v > 10) v = 10;

        return v;
    }

    ReadErrorListener(){

    }

    ReadErrorListener(BufferedAudioRecorder recorder) {
        this.recorder = recorder;
    }

    public void onReadError() {
        recorder.stopRequested = true;
    }
}
