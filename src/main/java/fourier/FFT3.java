package fourier;

/**
 * In-place radix-2 fast Fourier transform.
 */
public class FFT3
{
    /**
     * Transforms re + i*im in place; the length must be a power of two.
     * @param direct true for the forward transform, false for the inverse (scaled by 1/N)
     */
    public static void fft(double[] re, double[] im, boolean direct)
    {
        // A length of 0 or 1 passes through every loop unchanged.
        int n = re.length;
        // bit-reversal permutation
        for (int i = 1, j = 0; i < n; i++)
        {
            // j is kept as the bit reversal of i: adding one from the top bit clears the set bits
            // downward, then sets the first clear bit.
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1)
            {
                j ^= bit;
            }
            j ^= bit;
            // Swapping only when i < j exchanges each pair once; a second swap would undo the
            // first.
            if (i < j)
            {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        double sign = direct ? -1D : 1D;
        for (int len = 2; len <= n; len <<= 1)
        {
            double angle = sign * 2D * Math.PI / len;
            for (int i = 0; i < n; i += len)
            {
                for (int k = 0; k < len / 2; k++)
                {
                    double wr = Math.cos(angle * k);
                    double wi = Math.sin(angle * k);
                    int a = i + k;
                    int b = a + len / 2;
                    double xr = re[b] * wr - im[b] * wi;
                    double xi = re[b] * wi + im[b] * wr;
                    // The b slot is written before re[a] and im[a] change, because both outputs
                    // need their old values.
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }
        if (!direct)
        {
            for (int i = 0; i < n; i++)
            {
                re[i] /= n;
                im[i] /= n;
            }
        }
    }
}
