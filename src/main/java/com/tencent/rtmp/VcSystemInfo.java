/*
 * Reads CPU details from /proc/cpuinfo and sysfs into shared static fields, and samples /proc/stat
 * and this process's stat file to report CPU usage. getCpuInfo fills the name, architecture
 * number, feature list, vendor, core count and maximum frequency, then derives a chip class from
 * them. The private getters and hasFeature call it again, so a read that left the core count or
 * the frequency unknown is retried. isBeautySupported combines features, cores and chip class into
 * one yes/no answer. Usage reporting is per instance: getProcessCPURate keeps the previous sample
 * in fields and compares the next one with it, so only its second and later calls give real
 * numbers.
 */
package com.tencent.rtmp;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class VcSystemInfo {
   static final String TAG = "VcSystemInfo";

    public static final int CHIP_UNKNOW = 0;
    public static final int CHIP_ARM_V5 = 1;
    public static final int CHIP_ARM_V6 = 2;
    public static final int CHIP_ARM_V7_NO_NENO = 3;
    public static final int CHIP_ARM_V7_NENO = 4;
    public static final int CHIP_ARM_V8 = 5;
    public static final int CHIP_MIPS = 6;
    public static final int CHIP_X86 = 7;

    /**
     * These defaults stand until getCpuInfo overwrites them; mChip is replaced in the last step of
     * getCpuInfo.
     */
    static int mChip = CHIP_ARM_V5;
    static int mCoreNumber = 1;
    static int mCpuArchitecture = 5;
    static long mMaxCpuFreq;
    static String mProcessorName = "";
    static String mHardware;
    static String mVendorId;
    static String mFeature = "";
    static boolean mIsMarvell;
    /**
     * Set only when the scan finished and both the core count and the maximum frequency came out
     * positive; getCpuInfo returns early while it is true.
     */
    static boolean mfReadCpuInfo;

    public VcSystemInfo() {
    }

    /**
     * Each pair holds the previous (1) and the latest (2) sample of total, process and idle clock
     * ticks that getProcessCPURate compares.
     */
    private float mTotoalCPUTime1 = 0;
    private float mTotoalCPUTime2 = 0;
    private float mProcessCPUTime1 = 0;
    private float mProcessCPUTime2 = 0;
    private float mIdleCPUTime1 = 0;
    private float mIdleCPUTime2 = 0;

    /**
     * Chooses which slots getTotalIdleCpuTime writes: the 1 fields while true, the 2 fields after
     * the first getProcessCPURate call.
     */
    private boolean mFirstTimeRun = true;

    private static void getCpuInfo() {
        if( mfReadCpuInfo ) return;
        long maxProcessor = -1;
        float maxBogoMips = -1;
        try {
            BufferedReader bufferedreader = null;
            try {
                bufferedreader = new BufferedReader(new FileReader("/proc/cpuinfo"));
                String line = "";
                while( (line = bufferedreader.readLine()) != null ) {
                    // startsWith is case-sensitive: a capitalised "Processor" line carries the
                    // model name, while lowercase "processor" lines carry per-core indices and are
                    // handled further down.
                    if( line.startsWith("Processor") ) {
                        int i = line.indexOf(':');
                        // The colon must sit past index 1, otherwise the line is ignored.
                        if( i > 1 ) {
                            line = line.substring(i + 1, line.length());
                            mProcessorName = line.trim();
                        }
                    } else if( line.startsWith("CPU architecture") ) {
                        int i = line.indexOf(':');
                        if( i > 1 ) {
                            line = line.substring(i + 1, line.length()).trim();
                            if( line != null && line.length() > 0 ) {
                                if( line.equalsIgnoreCase("aarch64") ) {
                                    mCpuArchitecture = 8;
                                } else {
                                    try {
                                        mCpuArchitecture = (int)Long.parseLong(line);
                                    } catch( NumberFormatException nfe ) {
                                        // strip trailing characters until the rest parses as a number
                                        for( int j = 1; j < line.length(); j++ ) {
                                            try {
                                                // For "7l" the first try, with j=1, parses "7"; if
                                                // no prefix parses, mCpuArchitecture keeps its
                                                // earlier value.
                                                mCpuArchitecture = (int)Long.parseLong(line.substring(0, line.length() - j));
                                                break;
                                            } catch( NumberFormatException nfe2 ) {
                                            }
                                        }
                                    }

                                }
                            }
                        }

                        // line holds the trimmed value here, or the whole raw line when no usable
                        // colon was found; any "5TE" in it overrides the parsed number with 5.
                        if( line.contains("5TE") )
                            mCpuArchitecture = 5;
                    } else if( line.startsWith("Features") ) {
                        int i = line.indexOf(':');
                        if( i > 1 ) {
                            line = line.substring(i + 1, line.length()).trim();
                            mFeature = line;
                        }
                    } else if( line.startsWith("vendor_id") ) {
                        int i = line.indexOf(':');
                        if( i > 1 ) {
                            line = line.substring(i + 1, line.length()).trim();
                            mVendorId = line;
                        }
                    } else if( line.startsWith("Hardware") ) {
                        // mHardware keeps the whole trimmed line, label and colon included, and a
                        // "PXA" anywhere in it sets mIsMarvell.
                        line = line.trim();
                        mHardware = line;
                        if( line.contains("PXA") )
                            mIsMarvell = true;
                    } else if( line.startsWith("processor") ) {
                        int i = line.indexOf(':');
                        if( i > 1 ) {
                            line = line.substring(i + 1, line.length());
                            line = line.trim();
                            try {
                                long l = Long.parseLong(line);
                                // Tracks the highest index plus one: indices 0 to 3 give
                                // maxProcessor 4, which is used only when the sysfs core count is
                                // zero.
                                if( l >= 0 && l + 1 > maxProcessor )
                                    maxProcessor = l + 1;
                            } catch( NumberFormatException numberformatexception ) {
                            }
                        }
                    } else if( line.startsWith("BogoMIPS") ) {
                        int i = line.indexOf(':');
                        if( i > 1 ) {
                            line = line.substring(i + 1, line.length());
                            line = line.trim();
                            try {
                                float f = Float.parseFloat(line);
                                if( f > maxBogoMips )
                                    maxBogoMips = f;
                            } catch( NumberFormatException numberformatexception2 ) {
                            }
                        }
                    }
                }
                // Set as soon as the file is fully scanned, then recomputed below once the core
                // count and frequency are known.
                mfReadCpuInfo = true;
            } catch( FileNotFoundException filenotfoundexception ) {
            } catch( IOException ioexception ) {
            } catch( NumberFormatException numberformatexception1 ) {
            } finally {
                try {
                    if( bufferedreader != null )
                        bufferedreader.close();
                } catch( IOException ioexception1 ) {
                    ioexception1.printStackTrace();
                }
            }

            // The sysfs count wins and the cpuinfo index count is the fallback; if both are zero,
            // mCoreNumber keeps its previous value.
            int coreNumber = readNumCores();
            if( coreNumber > 0 ) {
                mCoreNumber = coreNumber;
            } else if( maxProcessor > 0 ) {
                mCoreNumber = (int)maxProcessor;
            }

            // readMaxCpuFreq loops over mCoreNumber, so the core count must be settled first.
            long maxCpuFreq = readMaxCpuFreq();
            if( maxCpuFreq > 0 ) {
                mMaxCpuFreq = maxCpuFreq;
            } else if( maxBogoMips > 0 ) {
                // estimate the frequency from BogoMIPS
                if( maxBogoMips < 1200 ) {
                    // Worked values: 1000 BogoMIPS gives 1200000, 2400 gives 1333333 and 1500
                    // gives 1500000.
                    mMaxCpuFreq = (long)(maxBogoMips * 1.2 * 1000);
                } else if( maxBogoMips > 2000 ) {
                    mMaxCpuFreq = (long)(maxBogoMips / 1.8 * 1000);
                } else
                    mMaxCpuFreq = (long)(maxBogoMips * 1000);
            }

            // 如果能正确出mCoreNumber和mMaxCpuFreq，才设置mfReadCpuInfo为true
            mfReadCpuInfo = (mCoreNumber > 0 && mMaxCpuFreq > 0);

            // Computed last because readCpuArchitecture reads the name, features, architecture
            // number, maximum frequency and core count gathered above.
            mChip = readCpuArchitecture();
        } catch( Throwable throwable ) {
            throw throwable;
        }
    }

    /**
     * The first match wins, in this order: a model name containing ARMv6, the reported primary
     * ABI, ARMv7 without neon, the x86 ABI, the numeric architecture, and finally the x86 vendor
     * strings.
     */
    private static int readCpuArchitecture() {
        if( mProcessorName.contains("ARMv6") )
            return CHIP_ARM_V6;
        if( Build.CPU_ABI.equalsIgnoreCase("armeabi-v7a") )
            return CHIP_ARM_V7_NENO;
        if( Build.CPU_ABI.equalsIgnoreCase("armeabi") )
            return CHIP_ARM_V6;

        // Reached only when the ABI is neither armeabi-v7a nor armeabi. Example: architecture 7,
        // no neon, a maximum frequency of 1000000 and 4 cores returns CHIP_ARM_V7_NO_NENO; with
        // 1500000 and 4 cores it falls through to case 7 and returns CHIP_ARM_V7_NENO.
        if( mCpuArchitecture == 7 && !(mFeature.indexOf("neon") >= 0) ) {
            long maxCpuFreq = mMaxCpuFreq;
            int NumCores = mCoreNumber;
            if( maxCpuFreq < 1100000 || NumCores < 2 )
                return CHIP_ARM_V7_NO_NENO;
        }

        // 排除x86机型
        if( Build.CPU_ABI.equalsIgnoreCase("x86") )
            return CHIP_X86;

        switch( mCpuArchitecture ) {
        case 5:
            return CHIP_ARM_V5;

        case 6:
            return CHIP_ARM_V6;

        case 7:
            return CHIP_ARM_V7_NENO;

        case 8:
            return CHIP_ARM_V8;
        }

        if( mVendorId != null && (mVendorId.equalsIgnoreCase("AuthenticAMD") || mVendorId.equalsIgnoreCase("GenuineIntel")) )
            return CHIP_X86;
        else
            return CHIP_UNKNOW;
    }

    /**
     * Returns the first positive value among cpu0 to cpuN-1, not the largest; a missing or
     * unparsable file resets result to 0 and the loop moves on to the next core.
     */
    private static long readMaxCpuFreq() {
        long result = 0;
        // Writes the shared field, so a non-positive count becomes 8 for every later reader as
        // well.
        if( mCoreNumber < 1 )
            mCoreNumber = 8;

        for( int i = 0; i < mCoreNumber; i++ ) {
            BufferedReader bufferedreader = null;
            FileReader fileReader = null;

            try {
                String cpuPath = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                String line = "";
                fileReader = new FileReader(cpuPath);
                bufferedreader = new BufferedReader(fileReader);
                line = bufferedreader.readLine();

                String new_line = "";
                if( !TextUtils.isEmpty(line) ) {
                    new_line = line.trim();
                }
                if( new_line != null && new_line.length() > 0 )
                    result = Long.parseLong(new_line);
                bufferedreader.close();
            } catch( Exception e ) {
                result = 0;
            }
            if( result > 0 )
                break;
        }

        return result;
    }

    private static int readNumCores() {
        try {
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept( File pathname ) {
                    // The pattern must match the whole name with a single digit, so cpu0 to cpu9
                    // are counted, while cpufreq, cpuidle or cpu10 are not.
                    if( Pattern.matches("cpu[0-9]", pathname.getName()) ) {
                        return true;
                    }
                    return false;
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());

            // If the directory cannot be listed, listFiles returns null; the resulting exception
            // is caught and reported as 0, which makes getCpuInfo fall back to the cpuinfo count.
            return files.length;
        } catch( Exception e ) {
            return 0;
        }
    }

    private static int getCpuArchitecture() {
        getCpuInfo();
        return mChip;
    }

    private static boolean hasFeature( String feature ) {
        try {
            // Reloads only when no feature list has been seen yet; the match is a substring
            // search, so "neon" matches any token that contains it.
            if( mFeature == null || mFeature.equals("") )
                getCpuInfo();
            if( mFeature.indexOf(feature) >= 0 )
                return true;
            return false;
        } catch( Exception e ) {
            return false;
        }
    }

    private static int getNumCores() {
        getCpuInfo();
        return mCoreNumber;
    }

    private static long getMaxCpuFreq() {
        getCpuInfo();
        return mMaxCpuFreq;
    }

    public static boolean isBeautySupported() {
        // asimd counts the same as neon. The chip test compares the constants as numbers, so
        // CHIP_ARM_V8, CHIP_MIPS and CHIP_X86 pass it along with CHIP_ARM_V7_NENO.
        boolean neon = (hasFeature("neon") || hasFeature("asimd"));
        return neon && getNumCores() >= 2 && getCpuArchitecture() >= CHIP_ARM_V7_NENO;
    }

    /**
     * Returns process usage and system-wide usage over the interval since the previous call,
     * formatted as "process/system%"; the first call only records a baseline.
     */
    public String getProcessCPURate() {

        if( mFirstTimeRun ) {
            mProcessCPUTime1 = getAppCPUTime();
            getTotalIdleCpuTime();
            // Cleared only after getTotalIdleCpuTime has run, so the baseline lands in the 1
            // fields.
            mFirstTimeRun = false;
            String result = "0/0%";
            return result;
        } else {
            mProcessCPUTime2 = getAppCPUTime();
            getTotalIdleCpuTime();

            String result = "";
            // Example: a process delta of 50, a total delta of 1000 and an idle delta of 600 give
            // "5/40%", and setCpuUse receives 400.
            float CPURate = (float)(100 * (mProcessCPUTime2 - mProcessCPUTime1) / (mTotoalCPUTime2 - mTotoalCPUTime1));
            result = result + Math.round(CPURate) + "/";

            CPURate = (float)(100 * ((mTotoalCPUTime2 - mTotoalCPUTime1) - (mIdleCPUTime2 - mIdleCPUTime1)) / (mTotoalCPUTime2 - mTotoalCPUTime1));
            result = result + Math.round(CPURate) + "%";

            // The latest sample becomes the new baseline, so each call covers only the interval
            // since the one before it.
            mTotoalCPUTime1 = mTotoalCPUTime2;
            mProcessCPUTime1 = mProcessCPUTime2;
            mIdleCPUTime1 = mIdleCPUTime2;
            // Passes the system-wide rate, not the process rate, multiplied by ten.
            TXRtmpApi.setCpuUse((int)(CPURate * 10));
            return result;
        }
    }

    public void getTotalIdleCpuTime() {
        String args[] = null;
        try {
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = bufferedreader.readLine();
            bufferedreader.close();
            // The aggregate cpu line has two spaces after "cpu", so splitting on one space leaves
            // an empty token at index 1; user, nice, system, idle, iowait, irq and softirq sit at
            // indices 2 to 8.
            args = load.split(" ");
        } catch( IOException ex ) {
            ex.printStackTrace();
            return;
        }

        long totalCpuTime = Long.parseLong(args[2]) + Long.parseLong(args[3]) + Long.parseLong(args[4]) + Long.parseLong(args[6]) + Long.parseLong(args[5])
                + Long.parseLong(args[7]) + Long.parseLong(args[8]);
        // Idle is idle plus iowait, and the total is the sum of all seven counters.
        long idleCpuTime = Long.parseLong(args[5]) + Long.parseLong(args[6]);
        // The slot depends on mFirstTimeRun, so this must run before getProcessCPURate clears that
        // flag.
        if( mFirstTimeRun ) {
            mTotoalCPUTime1 = totalCpuTime;
            mIdleCPUTime1 = idleCpuTime;
        } else {
            mTotoalCPUTime2 = totalCpuTime;
            mIdleCPUTime2 = idleCpuTime;
        }
    }

    public static long getAppCPUTime() {
        // 获取应用占用的CPU时间
        String args[] = null;
        try {
            int pid = android.os.Process.myPid();
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String cpuInfo = bufferedreader.readLine();
            bufferedreader.close();
            args = cpuInfo.split(" ");
        } catch( IOException ex ) {
            ex.printStackTrace();
            return 0;
        }
        // Indices 13 to 16 of the process stat line are utime, stime, cutime and cstime, in clock
        // ticks; an IOException while reading makes the method return 0.
        long appCpuTime = Long.parseLong(args[13]) + Long.parseLong(args[14]) + Long.parseLong(args[15]) + Long.parseLong(args[16]);
        return appCpuTime;
    }

    static {
        // Runs when the class loads, so the static fields are filled before any caller reads them.
        getCpuInfo();
    }
}
