/*
 * Converts a PolesID string, or TWD67 TM2 grid metres, into TWD97 longitude and latitude.
 * GetLocationByPolesID checks the length, and LocationByPolesID validates each character and
 * builds TM2 metre coordinates from its letter and digit fields. fromTM2 inverts the Transverse
 * Mercator projection on the TWD67 ellipsoid, giving degrees. toTWD97 then moves that point
 * through Earth-centred XYZ with a seven-parameter shift and solves latitude and height on the
 * TWD97 ellipsoid. TWD67to97 runs the same fromTM2 and toTWD97 chain on given grid values, and
 * both Coordinate-returning methods scale degrees by one million and truncate to int.
 */
package com.tortafen.utility;

import com.tortafen.jni.Coordinate;

public class PolesSearch {
	static double COS67_5 = 0.38268343236508980;	//cos(67.5度)
	static double PI = 3.14159265358979324;
	static double HALF_PI = 1.570796326794896619;
	static double DEG_RAD = 0.017453292519943295;
	static double RAD_DEG = 57.29577951308232088;
	static double AD_C = 1.0026000;

	static double TWD67_A = 6378160;
	static double TWD67_B = 6356774.7192;
	static double TWD67_ECC = 0.00669454185458;
	static double TWD67_ECC2 = 0.00673966079586;
	static double TWD67_DX = -752.32;		//移轉參數Delta X (公尺)
	static double TWD67_DY = -361.32;		//移轉參數Delta Y (公尺)
	static double TWD67_DZ = -180.51;		//移轉參數Delta Z (公尺)
	static double TWD67_RX = -0.00000117;	//移轉參數旋轉THETA_X (角度)
	static double TWD67_RY = 0.00000184;	//移轉參數旋轉THETA_Y (角度)
	static double TWD67_RZ = 0.00000098;	//移轉參數旋轉THETA_Z (角度)
	static double TWD67_S = 0.00002329;		//移轉參數尺度Scale (PPM)

	static double TWD97_A = 6378137;
	static double TWD97_B = 6356752.3141;
	static double TWD97_ECC = 0.0066943800229;
	static double TWD97_ECC2 = 0.00673949677556;
	/**
	 * Scale factor passed to fromTM2 as its scale argument.
	 */
	static double TWD67_TM2 = 0.9999;
	static double TWD97_TM2 = 0.9999;
    static double A1 = 6378137;
    static double B1 = 6356752.31424518;

    /* Inverse Transverse Mercator: converts TM2 x/y (meters) to longitude/latitude in degrees */
    static CPoint fromTM2(double a, double ecc, double ecc2, double pivot_lat, double pivot_lon, double scale, double x, double y) {
        // pivot_lat and pivot_lon give the projection origin in degrees. Callers subtract 250000
        // from X before calling.
        double k1 = scale;
        double x0 = x;
        double y0 = y;
        double lon0 = pivot_lon * DEG_RAD;
        double lat0 = pivot_lat * DEG_RAD;

        double phi0 = lat0;
        // Arc length at the origin latitude. Both callers pass origin latitude 0, so moff is 0 and
        // m is simply y / k1.
        double moff = mercator(phi0, a, ecc);
        double m = moff + y0 / k1;

        //========= [4] Calculate the Latitudes ===========================
        double e1 = (1 - Math.sqrt(1 - ecc)) / (1 + Math.sqrt(1 - ecc));
        // mu comes from the arc length. The e1 series then gives phi1, the footpoint latitude,
        // which the d-series below corrects for the distance from the central meridian.
        double mu = m / (a * (1 - ecc / 4 - 3 * ecc * ecc / 64 - 5 * ecc * ecc * ecc / 256));
        double phi1 = mu + (3.0 / 2 * e1 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu) + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu) + 151 * Math.pow(e1, 3) / 96 * Math.sin(6 * mu) + 1097 * Math.pow(e1, 4) / 512 * Math.sin(8 * mu);

        //========= [5] Calculate the Longitudes ==========================
        double c1 = ecc2 * Math.pow(Math.cos(phi1), 2);
        double t1 = Math.pow(Math.tan(phi1), 2);
        double n1 = a / (Math.sqrt(1 - (ecc * Math.pow(Math.sin(phi1), 2))));
        double r1 = a * (1 - ecc) / Math.pow((1 - ecc * Math.pow(Math.sin(phi1), 2)), 1.5);
        // d is the easting divided by the radius n1 and the scale. The series are cut at d^6 for
        // latitude and d^5 for longitude.
        double d = x0 / (n1 * k1);
        double lat1 = phi1 - (n1 * Math.tan(phi1) / r1) * (d * d / 2 - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ecc2) * Math.pow(d, 4) / 24 + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ecc2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
        double lon = (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6 + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ecc2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / Math.cos(phi1) + lon0;
        // Longitude is returned as x and latitude as y, both in degrees.
        return new CPoint(lon * RAD_DEG, lat1 * RAD_DEG);
    }

    /**
     * Meridian arc length from the equator to latitude phi (in radians), as a series in ecc. phi 0
     * short-circuits to 0, which the series would also give, since every sine term vanishes there.
     */
    static double mercator(double phi, double a, double ecc) {
        if (phi == 0.0) {
            return 0.0;
        } else {
            double moff = a * ((1 - ecc / 4 - 3 * ecc * ecc / 64 - 5 * ecc * ecc * ecc / 256) * phi - (3 * ecc / 8 + 3 * ecc * ecc / 32 + 45 * ecc * ecc * ecc / 1024) * Math.sin(2 * phi) + (15 * ecc * ecc / 256 + 45 * ecc * ecc * ecc / 1024) * Math.sin(4 * phi) - (35 * ecc * ecc * ecc / 3072) * Math.sin(6 * phi));
            return moff;
        }
    }

	/**
	 * Takes TWD67 longitude x and latitude y in degrees plus a height z. Returns TWD97 longitude
	 * and latitude in degrees and the height from the final step.
	 */
	static CPoint toTWD97(double x, double y, double z) {
		double lon = x * DEG_RAD;
		double lat = y * DEG_RAD;
		double hgt = z * DEG_RAD;

		// Latitudes just past a pole, within 0.1 percent of 90 degrees, are clamped onto it. For
		// example, 90.05 degrees becomes 90, since the limit is 90.09.
		if(lat < -HALF_PI) {
			if(lat > -1.001 * HALF_PI) {
				lat = -HALF_PI;
			}
		} else if(lat > HALF_PI) {
			if(lat < 1.001 * HALF_PI) {
				lat = HALF_PI;
			}
		} else if(lat < -HALF_PI || lat > HALF_PI) {
			return new CPoint(x, y, z);
		}
		
		// A longitude above 180 degrees is moved into the negative range; for example, 200 becomes
		// -160.
		if (lon > PI) {
			lon -= 2 * PI;
		}
		

		double slat = Math.sin(lat);
		double clat = Math.cos(lat);
		// v is the prime-vertical radius at this latitude on the TWD67 ellipsoid. It is used to
		// form Earth-centred X, Y and Z.
		double v = TWD67_A / Math.sqrt( 1 - TWD67_ECC * slat * slat );

		double x67 = (v + hgt) * clat * Math.cos(lon);
		double y67 = (v + hgt) * clat * Math.sin(lon);
		double z67 = ((1 - TWD67_ECC) * v + hgt) * slat;

		//執行坐標轉換運算
		x = TWD67_DX + (1 + TWD67_S) * (x67 + TWD67_RZ * y67 - TWD67_RY * z67);
		y = TWD67_DY + (1 + TWD67_S) * (-TWD67_RZ * x67 + y67 + TWD67_RX * z67);
		z = TWD67_DZ + (1 + TWD67_S) * (TWD67_RY * x67 - TWD67_RX * y67 + z67);

		// bXYZ marks a point on the Z axis, where longitude is undefined. It keeps the latitude
		// chosen below from being overwritten by atan later.
		boolean bXYZ = false;
		if (x != 0.0) {
			lon = Math.atan2(y, x);
		} else {
			if (y > 0.0) {
				lon = HALF_PI;
			} else if (y < 0.0) {
				lon = -HALF_PI;
			} else {
				bXYZ = true;
				if (z > 0.0) { // 南北極點
					lon = 0.0;
					lat = HALF_PI;
				} else if (z < 0.0) {
					lon = 0.0;
					lat = -HALF_PI;
				} else { // 地心
					lon = 0.0;
					lat = HALF_PI; // 任意的數字
					new CPoint(lon * RAD_DEG, lat * RAD_DEG, -TWD97_B);
				}
			}
		}

		// w is the distance from the Z axis. The next steps solve latitude in closed form on the
		// TWD97 ellipsoid, starting from z scaled by AD_C.
		double w2 = x * x + y * y;
		double w = Math.sqrt(w2);
		double m = Math.sqrt((z * AD_C) * (z * AD_C) + w2);

		double sinphi = (z * AD_C) / m;
		double cosphi = w / m;
		double az1 = z + TWD97_B * TWD97_ECC2 * sinphi * sinphi * sinphi;
		double az2 = w - TWD97_A * TWD97_ECC * cosphi * cosphi * cosphi;
		double az = Math.sqrt(az1 * az1 + az2 * az2);
		slat = az1 / az;
		clat = az2 / az;

		v = TWD97_A / Math.sqrt(1 - TWD97_ECC * slat * slat);
		// Height is divided by whichever of cos and sin is larger, to avoid dividing by a value
		// near zero. The cosine form is used up to 67.5 degrees latitude, and the sine form nearer
		// the poles.
		if( clat >= COS67_5 ) {
			hgt = (w / clat) - v;
		} else if(clat <= -COS67_5) {
			hgt = (w / -clat) - v;
		} else {
			hgt = (z / slat) + ((TWD97_ECC - 1) * v);
		}

		if (!bXYZ) {
			// atan of slat/clat yields latitude in -90..90 degrees. Points on the axis keep the
			// pole value set earlier.
			lat = Math.atan(slat / clat);
		}

		return new CPoint(lon * RAD_DEG, lat * RAD_DEG, hgt);
	}
	
	
	static CPoint LocationByPolesID(char[] strPolesID) {
		CPoint	ptReturn = null;
		int X_Temp = 0;//鄉鎮市區
		int Y_Temp = 0;//鄉鎮市區
		int X_P3 = 0; 
		int Y_P3 = 0;
		String polesIDTemp;
		char str_City[] = new char[1] ;
		int i;
		int valueX;
		int valueY;
		int X_P;
		int Y_P;
		int X_P2;
		int Y_P2;
        double TM2_X;
        double TM2_Y;
        CPoint ptTaiwanXY = null;

        // Positions 0, 5 and 6 must be uppercase letters and every other position a digit; any
        // other character returns null. GetLocationByPolesID passes only 9 to 11 characters, so
        // indexes up to 8 exist.
        for (i = 0; i < strPolesID.length; i++)
        {
            switch (i)
            {
                case 0:
                case 5:
                case 6:
                    if (strPolesID[i] >= 'A' && strPolesID[i] <= 'Z')
                        continue;
                    return null;
                default:
                    if (strPolesID[i] >= '0' && strPolesID[i] <= '9')
                        continue;
                    return null;
            }
        }
        
		polesIDTemp = String.valueOf(strPolesID);
		str_City[0] = 0;
		str_City[0] = strPolesID[0];
		
		
		char strTempXX[] = polesIDTemp.substring(1, 3).toCharArray();
		char strTempYY[] = polesIDTemp.substring(3, 5).toCharArray();
		
		// Digits 1-2 count 800 m steps along X, and digits 3-4 count 500 m steps along Y.
		X_P = Integer.parseInt(polesIDTemp.substring(1, 3));
		Y_P = Integer.parseInt(polesIDTemp.substring(3, 5));
		
		valueX = strPolesID[5] - 65;//0為0.1公里，Y同理
		valueY = strPolesID[6] - 65;

		if (valueX > 7 || valueY > 7)
        {
            return ptReturn;
        }
		
		// Digits 7-8 add 10 m steps. The optional digits 9-10 add single metres, so a 9- or
		// 10-character ID leaves them 0.
		X_P2 = Integer.parseInt(String.valueOf(strPolesID[7]));
		Y_P2 = Integer.parseInt(String.valueOf(strPolesID[8]));
		
		if (strPolesID.length >= 11)
		{
			X_P3 = Integer.parseInt(String.valueOf(strPolesID[9]));
			Y_P3 = Integer.parseInt(String.valueOf(strPolesID[10]));
		}
		
		// The first letter picks the X and Y origins. Letters not listed, such as I, S or X, leave
		// both at 0.
		switch(str_City[0]){

			case 'C':
			case 'F':
				X_Temp = 330000;
				break;
			case 'A':
			case 'D':
			case 'G':
			case 'K':
			case 'N':
			case 'Q':
			case 'T':
			case 'V':
				X_Temp = 170000;
				break;
			case 'B':
			case 'E':
			case 'H':
			case 'L':
			case 'O':
			case 'R':
			case 'U':
			case 'W':
				X_Temp = 250000;
				break;
			case 'J':
			case 'M':
			case 'P':
				X_Temp = 90000;
				break;
		}

		switch(str_City[0]){
			case 'D':
			case 'E':
			case 'F':
				Y_Temp = 2700000;
				break;

			case 'G':
			case 'H':
				Y_Temp = 2650000;
				break;
			case 'J':
			case 'K':
			case 'L':
				Y_Temp = 2600000;
				break;
			case 'M':
			case 'N':
			case 'O':
				Y_Temp = 2550000;
				break;
			case 'P':
			case 'Q':
			case 'R':
				Y_Temp = 2500000;
				break;
			case 'T':
			case 'U':
				Y_Temp = 2450000;
				break;
			case 'V':
			case 'W':
				Y_Temp = 2400000;
				break;
			case 'A':
			case 'B':
			case 'C':
				Y_Temp = 2750000;
				break;
		}
		
		//將圖號換算為TM2 (TWD67) 公尺坐標

        TM2_X = X_P * 800 + X_Temp + valueX * 100 + X_P2 * 10 + X_P3;
        TM2_Y = Y_P * 500 + Y_Temp + valueY * 100 + Y_P2 * 10 + Y_P3;

        // After 250000 is subtracted, an X of exactly 250000 falls on the 121-degree meridian
        // passed as pivot_lon, because d is then 0.
        ptTaiwanXY = fromTM2(TWD67_A, TWD67_ECC, TWD67_ECC2, 0, 121, TWD67_TM2, TM2_X - 250000, TM2_Y);

        ptReturn = toTWD97(ptTaiwanXY.x, ptTaiwanXY.y, 0);

		return ptReturn;
	}
	
	
	/**
	 * Rotates ptTM97 about a fixed pivot by dAngle degrees, scales it by dScale, then shifts it by
	 * the offset between the two fixed points. The result is written into pt67 in place.
	 */
	void TM97267(CPoint ptTM97, CPoint pt67) {
		double dScale   = 0.999982238131347;
		double dAngle   = 0.000238306649359653;
		double x67   = Double.valueOf("237506.606");
		double y67   = Double.valueOf("2631333.666");
		
		double x97  = Double.valueOf("238335.34");
		double y97  = Double.valueOf("2631127.36");
		
		double xs  = x67 - x97;
		double ys  = y67 - y97;
		
		double x1 = ptTM97.x;
		double y1 = ptTM97.y;
		double ang = Double.valueOf(Math.atan((y1 - y97) / (x1 - x97)));
		double ang2 = PI * dAngle / 180.0;
		double r1   = Math.sqrt( Math.pow(x1 - x97, 2) + Math.pow(y1 - y97, 2) );
		double xb,yb;
		// atan covers only -90..90 degrees, so pi is added when the point lies left of the pivot,
		// giving the full direction.
		if(x1 < x97) {
			ang += PI;
		}
		xb = Math.cos(ang + ang2) * r1 * dScale;
		yb = Math.sin(ang + ang2) * r1 * dScale;
		pt67.x = x97 + xb + xs;
		pt67.y = y97 + yb + ys;
	}

	/**
	 * Returns null for lengths outside 9 to 11 or for any invalid character. Otherwise it returns
	 * degrees times 1e6, truncated toward zero; for example, 121.5000004 gives 121500000.
	 */
	static Coordinate GetLocationByPolesID(String PolesID) {
		CPoint	ptXY = null;
		Coordinate	ptWeb = null;
		int len = PolesID.length();
		if(len >= 9 && len <= 11) {
			char PolesCode[] = PolesID.toCharArray();
			ptXY = LocationByPolesID(PolesCode);
			if(ptXY != null) {
				ptWeb = new Coordinate((int)(ptXY.x * 1000000), (int)(ptXY.y * 1000000));
			}
		}
		return ptWeb;
	}
	
	/**
	 * Takes TWD67 TM2 grid metres with the 250000 X offset still included, unlike fromTM2. Returns
	 * TWD97 degrees times 1e6.
	 */
	static Coordinate TWD67to97(int TWD67_X,int TWD67_Y){
		double TM2_X;
		double TM2_Y;
		TM2_X=TWD67_X-250000;
		TM2_Y=TWD67_Y;
		CPoint point = fromTM2(TWD67_A, TWD67_ECC, TWD67_ECC2, 0, 121, TWD67_TM2, TM2_X, TM2_Y);
		CPoint point2 = toTWD97(point.x, point.y, 0);
		
		
		return new Coordinate((int)(point2.x * 1E6), (int)(point2.y * 1E6));
	}
	
	/**
	 * Holds longitude in x, latitude in y and height in z for the geodetic results, or grid metres
	 * in TM97267. The two-argument constructor leaves z at 0.
	 */
	static class CPoint {
		double x;
		double y;
		double z;

		
		public CPoint(double x, double y){
			this.x = x;
			this.y = y;
		} ; 
		public CPoint(double x, double y, double z){
			this.x = x;
			this.y = y;
			this.z = z;
		} ; 
	} ;
	
}
