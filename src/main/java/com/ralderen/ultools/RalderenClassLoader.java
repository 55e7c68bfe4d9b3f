/*
 * Each lookup maps a.b.C to a/b/C.class under classDir and defines the bytes read from that file.
 * Only the no-argument ClassLoader constructor is called, so the parent is the system class
 * loader.
 */
package com.ralderen.ultools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Loads classes from compiled class files found under a directory.
 */
@Deprecated
public class RalderenClassLoader extends ClassLoader {

    /**
     * Public and read on every lookup, so changing it redirects later loads.
     */
    public File classDir;
    
    public RalderenClassLoader(File file){
        classDir=file;
    }

    /**
     * When reached from super.loadClass after loadClass found no file, it finds none either and
     * throws ClassNotFoundException.
     */
    public Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] b=loadClassData(name);
        if (b==null)
            throw new ClassNotFoundException(name);
        return defineClass(null, b, 0, b.length);
    }


   /**
    * Any failure, including a missing file, yields null. The buffer is sized from the file length
    * and filled by one read call.
    */
   private byte[] loadClassData(String className){

      File sourceClass=new File(classDir,className.replace('.','/')+".class");
      byte[] buffer=null;
      try{
         buffer=new byte[(int)sourceClass.length()];
         try(BufferedInputStream is=new BufferedInputStream(new FileInputStream(sourceClass))){
            is.read(buffer);
         }
      }catch(Exception e){
         buffer=null;
      }
      return buffer;
   }
   
   /**
    * A class already defined here is returned as is. Otherwise the directory first, then the
    * parent.
    */
   public synchronized Class<?> loadClass(String name) throws ClassNotFoundException{
      Class<?> c=findLoadedClass(name);
      if (c!=null)
           return c;
      byte[]b=loadClassData(name);
      if (b!=null){
           c=defineClass(null,b,0,b.length);
      }else{
           c=super.loadClass(name);
      }
      return c;
   }

}
