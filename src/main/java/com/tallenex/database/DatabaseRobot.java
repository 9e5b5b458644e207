/*
 * Reads and writes notes, tags, categories, attachments, resources, users, comments and shared
 * notes through one telriRioDatabase, and turns query cursors into model objects with the table
 * parsers. Most reads follow one pattern: fetch a cursor, walk it from the first row, parse each
 * row, and close the cursor in a finally block or after the row check. Note lists are filled in
 * after parsing by this class's own tag-name and user-name lookups, one extra query each per row.
 * Most writes and deletes pass straight to the database with no added logic.
 */
package com.tallenex.database;

import android.database.Cursor;

import com.telririo.database.telriRioDatabase;
import com.tallenex.data.Attachment;
import com.tallenex.data.Category;
import com.tallenex.data.Comment;
import com.tallenex.data.Note;
import com.tallenex.data.Resource;
import com.tallenex.data.Tag;
import com.tallenex.data.User;
import com.tallenex.database.table.AttachmentTable;
import com.tallenex.database.table.CategoryTable;
import com.tallenex.database.table.CommentTable;
import com.tallenex.database.table.NoteTable;
import com.tallenex.database.table.ResourceTable;
import com.tallenex.database.table.TagTable;
import com.tallenex.database.table.UserTable;
import com.tallenex.rsync.model.NoteDetail;
import com.tallenex.utils.Setting;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

/**
 * Facade over telriRioDatabase that turns cursors into model objects. Nearly every method is
 * synchronized on this instance, so calls through one robot run one at a time. Calls made straight
 * on getDB(), and the unsynchronized updateUser and getTempNotes, are outside that lock.
 */
public class DatabaseRobot {
    /**
     * The single database handle that every method delegates to. In this class only the
     * constructor assigns it, so all calls work against the same instance.
     */
    private telriRioDatabase db;

    public DatabaseRobot(telriRioDatabase db) {
        this.db = db;
    }

    public telriRioDatabase getDB() {
        return this.db;
    }

	/**
	 * Decodes the stored content bytes as UTF-8. The one-space default is returned only if
	 * decoding throws UnsupportedEncodingException, which the platform's required UTF-8 support
	 * rules out. The exception is printed, not rethrown.
	 */
	public synchronized String getContent(Note note) {
        byte[] c;
        c = this.db.getContent(note);
        String str=new String(" ");
        try {
			str=new String(c, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return str;
    }

    /**
     * Walks the note's tag rows from the first row and parses each one with TagTable.parseCursor.
     * An empty or null cursor gives an empty list, not null.
     */
    public synchronized ArrayList<Tag> getTags(Note note) {
        ArrayList<Tag> myTags = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchAllTagsByNoteId(String.valueOf(note.note_id));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Tag tag = TagTable.parseCursor(cursor);
                    myTags.add(tag);
                } while (cursor.moveToNext());
            }
        } finally {
            // Close is wrapped so that the NullPointerException from a null cursor, or a failing
            // close, is swallowed and the collected list is still returned.
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return myTags;
    }

    /**
     * Runs the same query as getTags(Note) but keeps only each tag's id, boxed as a Long in a
     * Vector.
     */
    public synchronized Vector<Long> getTagsId(Note note) {
        Vector<Long> myTags = new Vector();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchAllTagsByNoteId(String.valueOf(note.note_id));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Tag tag = TagTable.parseCursor(cursor);
                    myTags.add(Long.valueOf(tag.tag_id));
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return myTags;
    }

    /**
     * Keeps only tag names. The note-list methods below call this once per note to fill
     * note.tagList, so a page of N notes issues N extra tag queries.
     */
    public synchronized ArrayList<String> getTagsName(Note note) {
        ArrayList<String> myTags = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchAllTagsByNoteId(String.valueOf(note.note_id));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Tag tag = TagTable.parseCursor(cursor);
                    myTags.add(tag.name);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return myTags;
    }

    /**
     * Lists the tags returned for a user id rather than a note id, using the full TagTable parser.
     */
    public synchronized ArrayList<Tag> getTags(int user_id) {
        ArrayList<Tag> myTags = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchTagsByUser(String.valueOf(user_id));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Tag tag = TagTable.parseCursor(cursor);
                    myTags.add(tag);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return myTags;
    }

    /**
     * Builds each Tag by hand from the name and number columns only. tag_id and every other field
     * keep the values new Tag() gives them.
     */
    public synchronized ArrayList<Tag> getTagsWithNoteNumber(int user_id) {
        ArrayList<Tag> myTags = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchTagsByUserWithTagNumber(String.valueOf(user_id));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Tag tag = new Tag();
                    tag.name = cursor.getString(cursor.getColumnIndex("name"));
                    tag.number = cursor.getInt(cursor.getColumnIndex("number"));
                    myTags.add(tag);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return myTags;
    }

    /**
     * Reads column 0 of the first row as the count, so a single row holding 12 gives 12. A cursor
     * with no rows gives 0, and the int is widened to long on return.
     */
    public synchronized long getTagNumberByUserId(int user_id) {
        Cursor cursor = null;
        try {
            cursor = this.db.fetchTagNumberByUser(String.valueOf(user_id));
            int count = 0;
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                return count;
            }
            return 0;
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks up the note's category_id and parses the first row. Returns null when no row matches;
     * getNotes(int) turns that null into an empty category name.
     */
    public synchronized Category getCategory(Note note) {
        Category cat = null;
        Cursor cursor = this.db.queryCategory(String.valueOf(note.category_id));
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                cat = CategoryTable.parseCursor(cursor);
            }
        }
        cursor.close();
        return cat;
    }

    /**
     * Parses each category row for the user with CategoryTable.parseCursor. An empty result gives
     * an empty list.
     */
    public synchronized ArrayList<Category> getCategories(int user_id) {
        ArrayList<Category> mycategories = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchAllCategories(String.valueOf(user_id));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Category cat = CategoryTable.parseCursor(cursor);
                    mycategories.add(cat);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return mycategories;
    }

    /**
     * True when the sync-table query returns at least one row for the note id. Only the row count
     * is checked, never the row contents.
     */
    public synchronized boolean judgeNoteFromeSycnTable(String note_id) {
        boolean find=false;
        Cursor cursor = null;
        cursor = this.db.fetchNotesByNoteIdFromeSycnTable(note_id);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
              find=true;
            }
        }
        cursor.close();
        return find;
    }
    
    /**
     * Fills only cat_id, name and noteNumber, taking noteNumber from the number column. Any other
     * Category field keeps the value it gets from new Category().
     */
    public synchronized ArrayList<Category> getCategoriesWithNumber(int user_id) {
        ArrayList<Category> mycategories = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchAllCategoriesWithNumber(String.valueOf(user_id));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Category cat = new Category();
                    cat.cat_id = cursor.getLong(cursor.getColumnIndex("cat_id"));
                    cat.name = cursor.getString(cursor.getColumnIndex("name"));
                    cat.noteNumber = cursor.getInt(cursor.getColumnIndex("number"));
                    mycategories.add(cat);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return mycategories;
    }
    
    /**
     * Uses the same count pattern as getTagNumberByUserId: column 0 of the first row, or 0 when no
     * row is returned.
     */
    public synchronized long getCategoriesNumByUser_Id(int user_id) {
        Cursor cursor = null;
        try {
            cursor = this.db.fetchAllCategorieCountByuser(String.valueOf(user_id));
            int count = 0;
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                return count;
            }
            return 0;
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Forwards the id and category id to the database and returns 0 whatever the update did.
     */
    public int updateUser(int id, long catid) {
		this.db.updateUser(id, catid);
    	return 0;
    }

    /**
     * Paged form of getCategoriesWithNumber. start and size are passed as strings ahead of the
     * user id, and rows are mapped the same way.
     */
    public synchronized ArrayList<Category> getCategoriesWithNumber(int start, int size,
            int user_id) {
        ArrayList<Category> mycategories = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchAllCategoriesWithNumber(String.valueOf(start), String.valueOf(size), String.valueOf(user_id));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Category cat = new Category();
                    cat.cat_id = cursor.getLong(cursor.getColumnIndex("cat_id"));
                    cat.name = cursor.getString(cursor.getColumnIndex("name"));
                    cat.noteNumber = cursor.getInt(cursor.getColumnIndex("number"));
                    mycategories.add(cat);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return mycategories;
    }
    
    /**
     * Category counts here do not come from this query's rows. Each row's noteNumber comes from a
     * separate searchCategoriesNumber call, and the counts are added to allCount as rows are read.
     */
    public synchronized ArrayList<Category> searchCategoriesWithNumber(int user_id, int type) {
        ArrayList<Category> mycategories = new ArrayList<Category>();
        Cursor cursor = null;
        int allCount = 0;
        
        try {
            cursor = this.db.searchAllCategoriesWithNumber(String.valueOf(user_id));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Category cat = new Category();
                    cat.cat_id = cursor.getLong(cursor.getColumnIndex("cat_id"));
                    cat.name = cursor.getString(cursor.getColumnIndex("name"));
                    cat.noteNumber = searchCategoriesNumber(cat.cat_id, Setting.USER_ID);
                    allCount += cat.noteNumber;
                    mycategories.add(cat);
                } while (cursor.moveToNext());
            }
            
            // Only type 0 adds the synthetic entry: cat_id 0, a fixed label, and the summed count,
            // inserted at index 0. For example, categories with 3 and 5 notes give a first entry
            // of 8 followed by the two categories. Any other type returns the categories alone.
            if(type == 0) {
                Category allCat = new Category();
                allCat.cat_id = 0;
                allCat.name = "全部笔记";
                allCat.noteNumber = allCount;
                
                mycategories.add(0, allCat);
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return mycategories;
    }
    
    
    /**
     * Loops over every row but keeps only the last row's number column, so earlier rows' values
     * are overwritten. No rows leaves the count at 0.
     */
    public synchronized int searchCategoriesNumber(long cat_id, int user_id) {
        Cursor cursor = null;
        int count = 0;
        
        try {
            cursor = this.db.searchAllCategoriesNumber(cat_id, user_id);        
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    count = cursor.getInt(cursor.getColumnIndex("number"));
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        
        return count;
    }

    /**
     * Paged tag list that carries only name and number. tag_id stays at its new Tag() default.
     */
    public synchronized ArrayList<Tag> getTagsWithNumber(int start, int size, int user_id) {
        ArrayList<Tag> myTags = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchAllTagsWithNumber(String.valueOf(start), String.valueOf(size), String.valueOf(user_id));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Tag tag = new Tag();
                    tag.name = cursor.getString(cursor.getColumnIndex("name"));
                    tag.number = cursor.getInt(cursor.getColumnIndex("number"));
                    myTags.add(tag);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return myTags;
    }

    /**
     * Queries by the note's numeric id converted to a string. getAttachments(String) runs the same
     * query for a caller that already has the id as text.
     */
    public synchronized ArrayList<Attachment> getAttachMents(
            Note note) {
        ArrayList<Attachment> attachments = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchAllAttachments(String.valueOf(note.note_id));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Attachment attachment = AttachmentTable.parseCursor(cursor);
                    attachments.add(attachment);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return attachments;
    }

    /**
     * Builds full notes. Each row is parsed with NoteTable.parseCursor, then tag names, category
     * name and the author's nick name are looked up with further queries. Those nested methods are
     * synchronized on this same instance, and Java's reentrant monitors let the thread that
     * already holds the lock enter them.
     */
    public synchronized ArrayList<Note> getNotes(int user_id) {
        ArrayList<Note> notes = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchAllNotes(String.valueOf(user_id));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Note note = NoteTable.parseCursor(cursor);
                    note.tagList = getTagsName(note);
                    Category category = getCategory(note);
                    if (category != null) {
                        note.category = category.name;
                    } else {
                        // A note whose category row is missing gets an empty name instead of null.
                        note.category = "";
                    }
                    note.userName = getUserName(note.user_id);
                    notes.add(note);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return notes;
    }

    /**
     * Paged list parsed with the short parser. Unlike getNotes(int), it does not look up the
     * category name, but it does apply isHas.
     */
    public synchronized ArrayList<Note> getNotes(int start, int size, int user_id, long catId) {
        ArrayList<Note> notes = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchAllNotes(String.valueOf(start), String.valueOf(size), String.valueOf(user_id), String.valueOf(catId));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Note note = NoteTable.parseCursorShort(cursor);
                    note.tagList = getTagsName(note);
                    note.userName = getUserName(note.user_id);
					// isHas may replace the note with the object it returns. Any exception is
					// dropped and the note from the short parser is kept, so one failing row does
					// not end the page.
					try {
						note = db.isHas(note);
					} catch (Exception e) {
					}
                    notes.add(note);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return notes;
    }

	/**
	 * Returns the database's int result unchanged.
	 */
	public int getTempNotes() {
		return this.db.getTempNotes();
	}
    
    /**
     * Search runs in two steps: the database returns matching note ids, then each id is loaded
     * with queryNote and filled in like the paged list. Size is passed before start here, the
     * reverse of the other paged calls.
     */
    public synchronized ArrayList<Note> searchNotes(String keyword, int start, int size, int userId) {

        String[] noteIds = this.db.searchNotes(keyword, String.valueOf(size), String.valueOf(start), String.valueOf(userId));
        ArrayList<Note> notes = new ArrayList();
        
        for (String note_id : noteIds) {
            Note note = db.queryNote(note_id);
            
            note.tagList = getTagsName(note);
            note.userName = getUserName(note.user_id);
            try {
				note = db.isHas(note);
			} catch (Exception e) {
			}
            notes.add(note);
        }
        
        // Reverses the loaded notes, so the last id from searchNotes comes first. Ids a, b, c give
        // notes c, b, a.
        Collections.reverse(notes);
        
        return notes;
    }

    /**
     * Uses the full parser and adds tag names and user name, but neither isHas nor the category
     * name.
     */
    public synchronized ArrayList<Note> getNotesByCategory(int start, int size, long cat_id, int user_id) {
        ArrayList<Note> notes = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchNotesByCategory(String.valueOf(start), String.valueOf(size), String.valueOf(cat_id), String.valueOf(user_id));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Note note = NoteTable.parseCursor(cursor);
                    note.tagList = getTagsName(note);
                    note.userName = getUserName(note.user_id);
                    notes.add(note);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return notes;
    }

    /**
     * Fills notes in the same way as getNotesByCategory, using the fetchNotesByAll query.
     */
    public synchronized ArrayList<Note> getNotesByAll(int start, int size, int user_id) {
        ArrayList<Note> notes = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchNotesByAll(String.valueOf(start), String.valueOf(size), String.valueOf(user_id));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Note note = NoteTable.parseCursor(cursor);
                    note.tagList = getTagsName(note);
                    note.userName = getUserName(note.user_id);
                    notes.add(note);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return notes;
    }

    /**
     * Passes the tag name through as given. Paging and fill-in match getNotesByCategory.
     */
    public synchronized ArrayList<Note> getNotesByTagName(int start, int size, String tagName, int user_id) {
        ArrayList<Note> notes = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchNotesByTagName(String.valueOf(start), String.valueOf(size), tagName, String.valueOf(user_id));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Note note = NoteTable.parseCursor(cursor);
                    note.tagList = getTagsName(note);
                    note.userName = getUserName(note.user_id);
                    notes.add(note);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return notes;
    }

    /**
     * Inserts through insertNote; update(Note) goes through updateNote instead.
     */
    public synchronized void save(Note note) {
        this.db.insertNote(note);
    }
    /**
     * Does nothing when either argument is null, so no database call is made without both the note
     * and its detail.
     */
    public synchronized void updateVirtualTable(Note note,NoteDetail noteDetail) {
		if (note != null && noteDetail != null) {
			this.db.updateVirtualTable(note,noteDetail);
		}
    }

    public synchronized void insertCategory(Category cat) {
        this.db.insertCategory(cat);
    }

    public synchronized void save(Comment comment) {
        this.db.insertComment(comment);
    }

    public synchronized void save(Tag tag) {
        this.db.insertTag(tag);
    }

    /**
     * Unlike the other save overloads, saving a resource goes through replaceResource rather than
     * an insert.
     */
    public synchronized void save(Resource resource) {
        this.db.replaceResource(resource);
    }

    public synchronized void delete(Note note) {
        this.db.deleteNote(note);
    }

    /**
     * Deletes by tag name, while delete(Tag) passes the whole object.
     */
    public synchronized void deleteTagByName(String tagName) {
        this.db.deleteTag(tagName);
    }

    public synchronized void delete(Tag tag) {
        this.db.delete(tag);
    }

    public synchronized void delete(Attachment attachment) {
        this.db.delete(attachment);
    }

    public synchronized void delete(Category category) {
        this.db.delete(category);
    }

    public synchronized void update(Note note) {
        this.db.updateNote(note);
    }

    public synchronized void setNotePermission(Note note) {
        this.db.setNotePermission(note);
    }

    public synchronized void update(Tag tag) {
        this.db.updateTag(tag);
    }

    public synchronized void update(Attachment attachment) {
        this.db.updateAttachment(attachment);
    }

    /**
     * Returns the nick name from the first matching user row, or null when there is none. The
     * note-list methods store that null in note.userName.
     */
    public synchronized String getUserName(int user_id) {
        Cursor cursor = this.db.queryUserByUid(String.valueOf(user_id));
        User user = null;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                user = UserTable.parseCursor(cursor);
            }
        }
        cursor.close();
        return user == null ? null : user.nick_name;
    }

    /**
     * Runs the same lookup as getUserName but returns the parsed User. String.valueOf leaves a
     * string id unchanged and turns a null id into the text "null".
     */
    public synchronized User queryUser(String user_id) {
        Cursor cursor = this.db.queryUserByUid(String.valueOf(user_id));
        User user = null;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                user = UserTable.parseCursor(cursor);
            }
        }
        cursor.close();
        return user;
    }

    public synchronized ArrayList<Attachment> getAttachments(String note_id) {
        ArrayList<Attachment> attachments = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchAllAttachments(note_id);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Attachment attachment = AttachmentTable.parseCursor(cursor);
                    attachments.add(attachment);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return attachments;
    }

    /**
     * Parses the note's resources row by row with ResourceTable.parseCursor. Returns an empty list
     * when there are none.
     */
    public synchronized ArrayList<Resource> getResource(String note_id) {
        ArrayList<Resource> resources = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.db.fetchAllResource(note_id);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Resource resource = ResourceTable.parseCursor(cursor);
                    resources.add(resource);
                } while (cursor.moveToNext());
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return resources;
    }

    /**
     * The value read is the default_category_id column of the first row, not a count. Returns 0
     * when no row is found.
     */
    public synchronized long getDefaultCategory(int userId) {
        Cursor cursor = this.db.getCategoryCountByUid(String.valueOf(userId));
        long ccount = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                ccount = cursor.getLong(cursor.getColumnIndex("default_category_id"));
            }
        }
        cursor.close();
        return ccount;
    }

    /**
     * Uses the same count pattern as getTagNumberByUserId: column 0 of the first row, or 0 with no
     * row.
     */
    public synchronized long getNoteCountByUserId(int userId) {
        Cursor cursor = null;
        try {
            cursor = this.db.fetchAllNoteCount(String.valueOf(userId));
            int count = 0;
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                return count;
            }
            return 0;
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unlike getCategory, a missing category gives an empty string rather than null.
     */
    public synchronized String getCategoryName(long categoryId) {
        Cursor cursor = this.db.queryCategory(String.valueOf(categoryId));
        Category cat = null;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                cat = CategoryTable.parseCursor(cursor);
            }
        }
        cursor.close();
        return cat != null ? cat.name : "";
    }

    /**
     * Looks the user up by name instead of id. Returns the parsed User, or null when no row
     * matches.
     */
    public synchronized User getTelriRioUser(String name) {
        Cursor cursor = this.db.queryUserByUname(name);
        User user = null;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                user = UserTable.parseCursor(cursor);
            }
        }
        cursor.close();
        return user;
    }

    /**
     * Parses the first comment row for the id, or returns null when there is none.
     */
    public synchronized Comment getCommentByCid(String comment_id) {
        Cursor cursor = this.db.queryComment(comment_id);
        Comment comment = null;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                comment = CommentTable.parseCursor(cursor);
            }
        }
        cursor.close();
        return comment;
    }

    /**
     * Parses the first tag row for the id, or returns null when there is none.
     */
    public synchronized Tag getTagByTid(String tag_id) {
        Cursor cursor = this.db.queryTag(tag_id);
        Tag tag = null;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                tag = TagTable.parseCursor(cursor);
            }
        }
        cursor.close();
        return tag;
    }
    /**
     * moveToLast makes the last row's info column the result; the earlier moveToFirst has no
     * effect on which row is read. With no rows, the empty string is returned.
     */
    public synchronized String getDbInfoStr() {
        String infoString="";
        Cursor cursor = null;
        cursor = this.db.getdbInfo();
        if (cursor != null) {
            cursor.moveToFirst();
        	cursor.moveToLast();
            if (cursor.getCount() > 0) {
            	infoString=cursor.getString(cursor.getColumnIndex("info")); 
            }
            cursor.close();
        }
    	
    	return infoString;
    }
    
    /**
     * The database call does the work; the string returned here is always empty.
     */
    public synchronized String getoldDatebase() {
    	db.getoldDatebase();
      return "";
    }
    
    public synchronized String closeoldDatebase() {
	        	
    	return "";
    }

    /**
     * Calls setnewDatebase on the database and always returns an empty string.
     */
    public synchronized String setnewDatebase() {
    	db.setnewDatebase();
    	return "";
    }
    
    /**
     * Calls getnote_detailStr on the database and discards its result; always returns an empty
     * string.
     */
    public synchronized String getnote_detailStr() {
        	db.getnote_detailStr();
    	return "";
    }

    public synchronized void insertShareNote(Note note){
        db.insertShareNote(note);
	}
	
    /**
     * Shared notes get the same short parse, tag names, user name and isHas step as the paged note
     * list. Here the finally block checks for null instead of catching the close.
     */
    public synchronized ArrayList<Note> queryShareNote(){
        ArrayList<Note> notes = new ArrayList<Note>();
        Cursor cursor = null;
        try {
            cursor = db.queryShareNote();
            
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Note note = NoteTable.parseCursorShort(cursor);
                    note.tagList = getTagsName(note);
                    note.userName = getUserName(note.user_id);
                    try {
						note = db.isHas(note);
					} catch (Exception e) {
					}
                    notes.add(note);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return notes;
	}
    
    public synchronized void updateShareNote(String noteId,String content){
        db.updateShareNote(noteId,content);
    }
    
    /**
     * Reads only the first row, with the share-specific short parser. Returns null when the note
     * id has no row.
     */
    public synchronized Note queryShareNoteContent(String noteId){
        Note note = null ;
        Cursor cursor = null;
        try {
            cursor = db.queryShareNoteContent(noteId);
            
            if (cursor != null && cursor.moveToFirst()) {
                note = NoteTable.parseCursorShortShare(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return note;
    }


    /**
     * Returns the database's long result unchanged.
     */
    public synchronized long queryLastTime(){
        return db.queryLastTime();
    }
}
