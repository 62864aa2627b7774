/*
 * Turns a buffer of 8-bit or 16-bit little-endian PCM into integer samples. It then computes their
 * standard deviation and maps it onto a logarithmic loudness grade clamped to the range 0–10.
 */
package com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder;

final class Volume {
    public static final int MAX_VOLUME = 10;

    /**
     * Grade is floor(10·log10(σ·10·√2/nA + 1)), where σ is the sample standard deviation. For
     * 16-bit audio nA is 32767, so σ ≈ 23170 gives 10·log10(11) ≈ 10.4, which becomes 10. Silence
     * (σ = 0) gives 0. Any other bit depth gives 0.
     */
    public static int calculateVolume(byte[] data,int nBitDepth) {
        int nVolumGrade = 0;
        int[] dataInt = convertData(data,nBitDepth);
        if(dataInt == null || dataInt.length == 0)
        {
            return nVolumGrade;
        }
        float fSquareSum = 0;
        for(int i=0;i<dataInt.length;i++)
        {
            fSquareSum += dataInt[i] * dataInt[i];
        }
        // The variance is computed as the mean of squares minus the square of the mean. This
        // removes any DC offset before the square root.
        float fAverageSquareSum = fSquareSum/dataInt.length;
        fSquareSum = 0;
        for(int i=0;i<dataInt.length;i++)
        {
            fSquareSum += dataInt[i];
        }
        float fAverage = fSquareSum/dataInt.length;
        // nA is the largest positive sample value, 127 for 8-bit and 32767 for 16-bit.
        int nA = (int) (Math.pow(2, nBitDepth -1) - 1);
        double dVolume = Math.sqrt(fAverageSquareSum - fAverage * fAverage) * 10 * Math.sqrt(2) / nA + 1;
        // The int cast truncates toward zero, and the results are then clamped to 0 and
        // MAX_VOLUME.
        nVolumGrade = (int) (10 * Math.log10(dVolume));

        if(nVolumGrade <0 )
        {
            nVolumGrade = 0;
        }

        if(nVolumGrade > MAX_VOLUME)
        {
            nVolumGrade = MAX_VOLUME;
        }

        return nVolumGrade;
    }


    /**
     * 8-bit bytes keep their signed value. For 16-bit, a trailing odd byte is ignored. Any other
     * depth returns null.
     */
    private static int[] convertData(byte[] data,int nBitDepth){
        int length = data.length;
        int[] dataInt = null;
        //8bit-》int
        if(nBitDepth == 8)
        {
            dataInt = new int[length];
            for(int i=0;i<length;i++)
            {
                dataInt[i] = (int)data[i];
            }
        }
        else if(nBitDepth == 16)
        {
            dataInt = new int[length/2];
            for(int i=0;i<length/2;i++)
            {
                short nShort = bytes2short(data[i*2],data[i*2+1]);
                dataInt[i] = (int)nShort;
            }
        }
        return dataInt;
    }

    /**
     * 将两个byte数按低位在前组合为16位的short值
     * @param b1 低位byte
     * @param b2 高位byte
     * @return 组合后的16位的short值
     */
    private static short bytes2short(byte b1,byte b2)
    {
        // For example, b1 = 0x34 and b2 = 0x12 give 0x1234. A high byte of 0xFF with a low byte of
        // 0 gives 65280, which the final short cast turns into -256.
        short s = 0;
        short s0 = b1;
        short s1 = b2;
        //转无符号
        s0 = (s0 < 0 ? (short)(s0 + 256) : s0);
        s1 = (s1<0 ?(short)(s1 + 256) : s1);
        s = (short)(s0 + (s1 << 8));
        return s;
    }
}
