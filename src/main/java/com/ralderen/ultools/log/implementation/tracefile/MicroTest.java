/*
 * Times four ways of turning a varargs list into one string. They are: two-pass exact-size char
 * arrays with and without toString error handling, a plain StringBuilder, and String.valueOf with
 * a presized builder. Each is warmed up, then run in ten rounds of a million calls, with timings
 * printed to standard error. Every result length is added to a running total printed at the end,
 * so the calls are not dropped as unused work.
 */
package com.ralderen.ultools.log.implementation.tracefile;

public class MicroTest
{

  public static void main(String[] args) throws Exception
  {

    Object[] x = new Object[3];
    x[0] = new Integer(0);

    // Its toString returns a long fixed string, which makes the non-String argument the costly
    // part of each message.
    final Object o = new Object()
    {
      public String toString()
      {
        return "#IDSOURCE=4|#SECURITYID=GEN000000029|#SYMBOL=FTE|CLORDID=1252603584587|COUNTRYOFISSUE=GB|CREATIONTIME=20090910172624|CURRENCY=EUR|HANDLINST=broker|ISINCODE=GEN000000029|LSE_DEALING_CAPACITY=agent|LSE_SEGMENT=SET1|MSGTYPE=new|ORDERCAPACITY=agency|ORDERQTY=2|ORDSTATUS=pendingnew|ORDTYPE=limit|PLUGINORIGINATOR=CLIENT_FIX_GS|PLUGINOWNER=CLIENT_FIX_GS|PRICE=15|SECURITYDESC=france telecom|SECURITYTYPE=equity|SENDERCOMPID=TCI|SIDE=buy|SYMBOL=FTE|TARGETCOMPID=SCI|TIMEINFORCE=day|TRANSACTTIME=20080820144719000|ULFROMSESSIONNAME=CLIENT_FIX_GS|ULTOSESSIONNAME=ULFilter|UNDERLINE.CODE=FTE|";
      }
    };

    long l = 0L;
    // Warm-up runs 100,000 calls of each variant before timing, so the timed rounds do not include
    // the first, unoptimized calls.
    for (int i = 0; i < 100000; i++)
    {
      l += System.nanoTime();
      l += test1("Message Filtered: ", o).length();
      l += test2("Message Filtered: ", o).length();
      l += test3("Message Filtered: ", o).length();
      l += test4("Message Filtered: ", o).length();
    }

    long nano = System.nanoTime();
    // Collecting garbage and pausing keeps warm-up garbage from skewing the first timed round;
    // each variant also collects before its own timing.
    System.gc();
    Thread.sleep(1000);
    for (int j = 0; j < 10; j++)
    {

      System.gc();

      nano = System.nanoTime();
      for (int i = 0; i < 1000000; i++)
        l += test1("Message Filtered: ", o).length();
      System.err.println("test1:" + (System.nanoTime() - nano));

      System.gc();
      nano = System.nanoTime();
      for (int i = 0; i < 1000000; i++)
        l += test2("Message Filtered: ", o).length();
      System.err.println("test2:" + (System.nanoTime() - nano));

      System.gc();
      nano = System.nanoTime();
      for (int i = 0; i < 1000000; i++)
        l += test3("Message Filtered: ", o).length();
      System.err.println("test3:" + (System.nanoTime() - nano));

      System.gc();
      nano = System.nanoTime();
      for (int i = 0; i < 1000000; i++)
        l += test4("Message Filtered: ", o).length();
      System.err.println("test4:" + (System.nanoTime() - nano));

    }

    System.err.println(l);

  }

  /**
   * The first pass replaces each argument in place with its string and sums the lengths. The
   * second pass copies everything into a char array of exactly that size. For ("Message Filtered:
   * ", o) the total is 18 plus the length of o's string. The caller's array is overwritten, which
   * does no harm here because each varargs call gets a new array.
   */
  private static String test1(Object... args)
  {
    int length = 0;
    for (int i = 0; i < args.length; i++)
    {
      Object obj = args[i];
      if (obj instanceof String)
      {
        length += ((String) obj).length();
      }
      else if (obj == null)
      {
        args[i] = "<null>";
        length += ((String) args[i]).length();
      }
      else
      {
        try
        {
          args[i] = obj.toString();
          length += ((String) args[i]).length();
        }
        catch (Exception e)
        {
          // A throwing toString becomes a marker holding the exception message instead of aborting
          // the whole message.
          args[i] = "<toString() exception: " + e.getMessage() + '>';
          length += ((String) args[i]).length();
        }
      }
    }
    char[] buff = new char[length];
    int index = 0;
    for (Object obj : args)
    {
      String str = (String) obj;
      str.getChars(0, str.length(), buff, index);
      index += str.length();
    }
    return new String(buff, 0, length);
  }

  private static String test2(Object... args)
  {
    StringBuilder builder = new StringBuilder();
    MicroTest.appendStringMessage(builder, args);
    return builder.toString();
  }

  /**
   * Appends each argument in order, writing "<null>" for null and a marker for a toString that
   * throws.
   */
  private static void appendStringMessage(StringBuilder sb, Object... args)
  {
    for (int i = 0; i < args.length; i++)
    {
      Object obj = args[i];
      if (obj == null)
      {
        sb.append("<null>");
      }
      else
      {
        try
        {
          sb.append(obj.toString());
        }
        catch (Exception e)
        {
          sb.append("<toString() exception: ").append(e.getMessage()).append('>');
        }
      }
    }
  }

  /**
   * Same as test1 but without catching toString exceptions, so such an exception reaches the
   * caller.
   */
  private static String test3(Object... args)
  {
    int length = 0;
    for (int i = 0; i < args.length; i++)
    {
      Object obj = args[i];
      if (obj instanceof String)
      {
        length += ((String) obj).length();
      }
      else if (obj == null)
      {
        args[i] = "<null>";
        length += ((String) args[i]).length();
      }
      else
      {
        args[i] = obj.toString();
        length += ((String) args[i]).length();
      }
    }
    char[] buff = new char[length];
    int index = 0;
    for (Object obj : args)
    {
      String str = (String) obj;
      str.getChars(0, str.length(), buff, index);
      index += str.length();
    }
    return new String(buff, 0, length);
  }

  private static String test4(Object... args)
  {
    int length = 0;
    for (int i = 0; i < args.length; i++)
    {
      // String.valueOf writes "null", not "<null>", for a null argument, so this output differs
      // from the other three on null input.
      args[i] = String.valueOf(args[i]);
      length += ((String) args[i]).length();
    }
    // Sized to the exact total, so the builder never has to grow.
    StringBuilder b = new StringBuilder(length);
    for (Object obj : args)
      b.append((String) obj);
    return b.toString();
  }

}
