/*
 * Keeps one process-wide registry that maps service interfaces to instances; init fills it once
 * and service reads it. init scans classes under com.dratemex.bim and looks at every class
 * assignable to BaseService. For each one it takes any scanned interface the class implements and
 * builds the class through its LetsBimClient constructor. service rejects lookups before init and
 * throws when nothing of the requested type is registered.
 */
package com.dratemex.bim.sdk.client;

import cn.hutool.core.lang.ClassScanner;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceContext {
  private static final Logger log = LoggerFactory.getLogger(ServiceContext.class);
  
  /**
   * Becomes true on the first init call even when the scan registers nothing; from then on
   * service() no longer throws the not-inited error.
   */
  private static final AtomicBoolean inited = new AtomicBoolean(false);
  
  private static final ConcurrentMap<Class<?>, Object> SERVICES = new ConcurrentHashMap<>(800);
  
  public static synchronized void init(LetsBimClient client) {
    // Only the first init call scans and registers; later calls, even with a different client, are
    // ignored, and wait until that scan is done.
    if (inited.compareAndSet(false, true)) {
      Optional.ofNullable(ClassScanner.scanPackage("com.dratemex.bim")).ifPresent(s -> {
        List<Class<?>> interfaces = s.stream().filter(i -> (i != null && i.isInterface())).collect(Collectors.toList());
        // With no scanned interface there is nothing to key services by, so registration is
        // skipped, yet the context still counts as initialised.
        if (interfaces.size() == 0) {
          return;
        }
        s.stream().filter(c -> (c != null)).filter(BaseService.class::isAssignableFrom).forEach(c -> interfaces.stream().filter(i -> i.isAssignableFrom(c)).findAny().ifPresent(i -> {
          try {
            // A class without a public LetsBimClient constructor, or one whose constructor throws,
            // is logged and skipped; a second class keyed to the same interface replaces the
            // earlier instance.
            SERVICES.put(i, c.getConstructor(LetsBimClient.class).newInstance(client));
            log.info("Load service {} -> {}", i.getName(), c.getName());
          } catch (Exception e) {
            log.error("Error init service " + c.getName(), e);
          } 
        }));
      });
    } 
  }
  
  public static <T> T service(@NonNull Class<T> clazz) {
    if (!inited.get()) {
      throw new RuntimeException("ServiceContext not inited. Please run 'init(client)' first.");
    }
    Object s = SERVICES.get(clazz);
    // isInstance is false for null, so an unregistered type also reaches the ClassCastException
    // below, with an empty source name.
    if (clazz.isInstance(s)) {
      return (T)s;
    }
    throw new ClassCastException(String.format("Cannot cast %s to %s", (s == null) ? "" : s.getClass(), clazz));
  }
  
  private ServiceContext() {}
}
