package com.telsalia.task.entity;

/**
 * Notice block of the forum replies; no screen reads its fields.
 */
public class NoticeEntity {
}
