package com.ralderen.ultools.io.outputstream;

public interface BufferConstants {
	
    public static interface Defaults{
		
		// The path where the diskbuffer writes content
		public static final String PATH=".//data//";			
		// The name of the file of the diskbuffer
		public static final String FILE_NAME="buffer";
		/**
		 * Default fraction for usageWarning, the same as AsyncOutputStream's own default.
		 */
		public static final double DEFAULT_USAGE_WARNING=0.8;
		
		/**
		 * 1048576 bytes, equal to the maxSize default read in
		 * BackgroundBufferedOutputStreamConfRead.
		 */
		public static final int MAX_SIZE = 1024 * 1024;
		/**
		 * 5120 bytes.
		 */
		public static final int MAX_READ = 1024 * 5;

        /** Size of the memory part of mem-disk buffer. */
        public static final int MEMORY_SIZE = MAX_SIZE;
        /** Maximum size acceptable for the disk part of mem-disk buffer. */
        public static final int DISK_SIZE =  50 * MEMORY_SIZE;
        /** Read block size for the disk part of mem-disk buffer. */
        public static final int READ_SIZE = 64 * 1024;  // 64 Ko
        /** Default timeout for all buffer operations. */
        public static final int TIMEOUT = 1000;

        /** Size of each block in the BlockDiskBuffer. */
        public static final int BLOCK_SIZE = 0;
	}
	
	public static interface OutputStrings{
		public static final String NOT_SET="(not set)";
	   }
	
	public static interface BUFFER_IMPLEMENTATIONS{
		public static final String DISKBUFFER	="diskbuffer";
		public static final String CONFIGURABLEDISKBUFFER="configurablediskbuffer";
		public static final String BACKGROUNDBUFFER	="backgroundbuffer";
		public static final String JAVABUFFER	="javabuffer";
		public static final String NOBUFFER		="nobuffer";
		public static final String NEWBACKGROUNDBUFFER	="newbackgroundbuffer";
		public static final String NEWDISKBUFFER	="newdiskbuffer";
		public static final String IMPROVEDBUFFER = "improvedbuffer";
	}
	
	public static interface ConfigurationKey{
		
		public static final String BACKWARD 	="backward";
		
		/**
		 * The aliases below reuse these strings, so the background and mem-disk implementations
		 * read the same maxSize and maxRead preferences.
		 */
		public static final String BUFF_SIZE = "maxSize";
		public static final String READ_SIZE = "maxRead";
		
		public static final String TIMEOUT = "timeout";	
		public static final String BUFFER_PATH="path";
		public static final String USAGE_WARNING = "usageWarning";
		
		// BackGround buffer implementation
		public static final String BACKGROUNDBUFFER_SIZE = BUFF_SIZE;
		public static final String BACKGROUNDBUFFER_READ = READ_SIZE;
		
		// MemDisk buffer implementation
		public static final String MEMDISKBUFFER_DISK_SIZE 	= BUFF_SIZE;
		public static final String MEMDISKBUFFER_READ 		= READ_SIZE;
		/**
		 * Only the memory part of the mem-disk buffer has keys of its own; its disk part shares
		 * maxSize and maxRead.
		 */
		public static final String MEMDISKBUFFER_MEM_SIZE 	= "maxMemSize";
		public static final String MEMDISKBUFFER_MEM_READ 	= "maxMemRead";
		
		// Buffer implementation selection
		public static final String BUFFERIMPL 	= "bufferimpl";
		
		//Preference key for buffer-xml setting
		public static final String ASYNC_BUFFER= "buffer";
		public static final String DISKBUFFER="diskbuffer";
	}
}
