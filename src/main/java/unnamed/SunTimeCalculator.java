/*
 * Computes the minute of a sun event from a Julian day, latitude, longitude and an angle used
 * through its cosine. computeSunEventTime makes two passes. Each pass evaluates the equation of
 * time and the solar declination at the day plus the previous pass's minutes, then the hour angle.
 * The helpers are polynomials in Julian centuries from julianCent.
 */
package unnamed;

/**
 * Computes sunrise and sunset times.
 */
public final class SunTimeCalculator {
	private static final double toDegrees(final double v) {
		return v * 180.0 / Math.PI;
	}

	/**
	 * Shifts v by whole ranges into [start, end): with 0 and 360, -30 becomes 330 and 720 becomes
	 * 0.
	 */
	public static final double wrapAngle(double v, final double start, final double end) {
		final double range = end - start;
		while (v < start) {
			v += range;
		}
		while (v >= end) {
			v -= range;
		}
		return v;
	}

	public static final double computeSunEventTime(final boolean rising, final double date, final double lat, final double lon,
			final double altitude) {
		final int NUM_ITERS = 2;
		double result = 0.0;
		for (int i = 0; i < NUM_ITERS; ++i) {
			// The first pass uses the day itself, since result is 0; the second adds the first
			// estimate, e.g. 360 minutes adds 0.25 day.
			final double newt = date + result / 1440.0;
			final double eqTime = computeEquationOfTime(newt);
			final double solarDec = computeSolarDeclination(newt);
			final double hourAngle = computeHourAngle(rising, lat, solarDec, altitude);
			final double delta = -lon - toDegrees(hourAngle);
			final double timeDiff = 4 * delta;
			// One degree is 4 minutes. At lon 0 with a 90 degree hour angle and no equation of
			// time, rising gives 720 - 360 = 360 and setting gives 1080; at lon 30, rising moves
			// to 240.
			final double timeUTC = 720 + timeDiff - eqTime;
			// in minutes
			result = timeUTC;
			// An infinite hour angle makes the result infinite, and it is returned without a
			// second pass; rising with HAarg below -0.999 gives negative infinity, and setting
			// gives positive infinity.
			if (result == Double.POSITIVE_INFINITY) {
				return Double.POSITIVE_INFINITY;
			}
			if (result == Double.NEGATIVE_INFINITY) {
				return Double.NEGATIVE_INFINITY;
			}
		}
		return result;
	}

	private static final double computeEquationOfTime(final double date) {
		final double radians = toRadians(obliquityCorrection(julianCent(date)) / 2);
		final double y = Math.tan(radians) * Math.tan(radians);
		final double l0 = toRadians(meanLongitude(julianCent(date)));
		final double e = eccentrEarthOrbit(julianCent(date));
		final double m = toRadians(meanAnomaly(julianCent(date)));
		final double eqTime = y * Math.sin(2 * l0) - 2 * e * Math.sin(m) + 4 * e * y * Math.sin(m) * Math.cos(2 * l0) - 0.5 * y * y * Math
				.sin(4 * l0) - 1.25 * e * e * Math.sin(2 * m);
		return toDegrees(eqTime) * 4; // in minutes of time
	}

	private static final double computeSolarDeclination(final double date) {
		final double e = toRadians(obliquityCorrection(julianCent(date)));
		final double l = toRadians(sunApparentLong(julianCent(date)));
		final double sint = Math.sin(e) * Math.sin(l);
		final double theta = Math.asin(sint);
		return toDegrees(theta);
	}

	private static final double computeHourAngle(final boolean rising, final double lat, final double solarDec, final double altit) {
		double hourAngle = 0.0;
		final double latRad = toRadians(lat);
		final double sdRad = toRadians(solarDec);
		// With altit 90 the cosine is about 0, so at latitude 0 HAarg is 0 and acos gives 90
		// degrees, as in the example above.
		final double HAarg = Math.cos(toRadians(altit)) / Math.cos(latRad) / Math.cos(sdRad) - Math.tan(latRad) * Math.tan(sdRad);
		// Values beyond ±0.999, not just beyond ±1, count as out of range, so acos only gets
		// arguments within ±0.999; its result is in radians.
		if (HAarg < -0.999) {
			hourAngle = Double.POSITIVE_INFINITY;
		} else if (HAarg > 0.999) {
			hourAngle = Double.NEGATIVE_INFINITY;
		} else {
			hourAngle = Math.acos(HAarg);
		}
		return !rising ? -hourAngle : hourAngle;
	}

	private static final double meanLongitude(final double t) {
		double value = 280.46646 + t * (36000.76983 + 0.0003032 * t);
		// Folds the value into 0 to 360; at t = 1 it starts near 36281.24 and ends near 281.24
		// after 100 subtractions.
		while (value > 360.0) {
			value -= 360.0;
		}
		while (value < 0.0) {
			value += 360.0;
		}
		return value;
	}

	private static final double meanAnomaly(final double t) {
		return 357.52911 + t * (35999.05029 - 0.0001537 * t);
	}

	private static final double meanObliquity(final double t) {
		// Degrees plus arcminutes and arcseconds; at t = 0 this is about 23.4393.
		return 23.0 + (26.0 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60.0) / 60.0;
	}

	private static final double eccentrEarthOrbit(final double t) {
		return 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
	}

	private static final double toRadians(final double v) {
		return v * Math.PI / 180.0;
	}

	private static final double obliquityCorrection(final double t) {
		return meanObliquity(t) + 0.00256 * Math.cos(toRadians(125.04 - 1934.136 * t));
	}

	private static final double equationOfCenter(final double t) {
		final double m = toRadians(meanAnomaly(t));
		return Math.sin(m) * (1.914602 - t * (0.004817 + 0.000014 * t)) + Math.sin(2 * m) * (0.019993 - 0.000101 * t) + Math.sin(3 * m) * 0.000289;
	}

	private static final double sunTrueLong(final double t) {
		return meanLongitude(t) + equationOfCenter(t);
	}

	private static final double sunApparentLong(final double t) {
		final double o = sunTrueLong(t);
		final double omega = 125.04 - 1934.136 * t;
		return o - 0.00569 - 0.00478 * Math.sin(toRadians(omega));
	}

	private static final double julianCent(final double julianDay) {
		// Counts centuries of 36525 days from day 2451545.0, so that day gives 0.
		return (julianDay - 2451545.0) / 36525.0;
	}
}
