/*
 * Manual check routines that print to standard output. One lists backup files with their
 * modification times. The other three each generate 100 passwords from one random key and a fixed
 * specification, one password per variation number; they run the same loop and differ only in the
 * Specification arguments.
 */
package com.garlenia.dev.SkeletonKey.Tests;

import android.content.Context;
import android.text.format.DateUtils;

import com.garlenia.dev.SkeletonKey.Common.Utils;
import com.garlenia.dev.SkeletonKey.DomainModel.Password.GeneratorManager;
import com.garlenia.dev.SkeletonKey.DomainModel.Password.Specification;
import com.garlenia.dev.SkeletonKey.DomainModel.Password.UnknownPasswordGeneratorException;
import com.garlenia.dev.SkeletonKey.Service.ApplicationService;
import com.garlenia.dev.SkeletonKey.Service.IApplicationService;

import java.io.File;
import java.util.Random;

public class Tests {
    /**
     * Building an ApplicationService here also loads the shared account list if it is not loaded
     * yet.
     */
    public static void showBackupFiles(Context context){
        IApplicationService applicationService = new ApplicationService(context);
        File[] backupFiles = applicationService.getBackupFiles();
        System.out.println("showBackupFiles called");
        if(backupFiles.length == 0)
            System.out.println("no files to show");
        for(File f: backupFiles){
            // Each line shows the file name and its last-modified date and time, formatted for the
            // device's locale.
            System.out.println(String.format("%s - %s", f.getName(), DateUtils.formatDateTime(context, f.lastModified(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_TIME)));
        }
     }

    public static void testVariations(Context context){

        Specification spec = new Specification("Twister1", 4, 15, true, true, true, true, false);
        // The key is the SHA-512 hash of a random Gaussian's text, so each run uses a new key and
        // the output differs from run to run.
        String key = Utils.getSHA512Hash(Double.toString(new Random().nextGaussian()));

        int variations = 100;

        // Post-decrement means the body sees variations 99 down to 0, and the label 100 -
        // variations runs from 1 to 100; e.g. the first pass generates with 99 and prints "1.".
        while(variations-- > 0) {
            GeneratorManager generatorManager = new GeneratorManager();


            try {
                String pass = generatorManager.generate(spec, key, variations);
				System.out.println(String.format("%d. %s", 100 - variations, pass));
            } catch (UnknownPasswordGeneratorException e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				return;
            } catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				return;
            }
        }
    }

    public static void testVariationsReadable(Context context){

        // Same as testVariations except that the last boolean argument is true.
        Specification spec = new Specification("Twister1", 4, 15, true, true, true, true, true);
        String key = Utils.getSHA512Hash(Double.toString(new Random().nextGaussian()));

        int variations = 100;

        while(variations-- > 0) {
            GeneratorManager generatorManager = new GeneratorManager();


            try {
                String pass = generatorManager.generate(spec, key, variations);
				System.out.println(String.format("%d. %s", 100 - variations, pass));
            } catch (UnknownPasswordGeneratorException e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				return;
            } catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				return;
            }
        }
    }

    public static void testVariationsReadable2(Context context){

        // Differs from testVariationsReadable in the third numeric argument (6 instead of 15) and
        // in the first, third and fourth booleans.
        Specification spec = new Specification("Twister1", 4, 6, false, true, false, false, true);
        String key = Utils.getSHA512Hash(Double.toString(new Random().nextGaussian()));

        int variations = 100;

        while(variations-- > 0) {
            GeneratorManager generatorManager = new GeneratorManager();


            try {
                String pass = generatorManager.generate(spec, key, variations);
				System.out.println(String.format("%d. %s", 100 - variations, pass));
            } catch (UnknownPasswordGeneratorException e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				return;
            } catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				return;
            }
        }
    }

}
