-- Example data; load it from the repository root as the README says.
RUNSCRIPT FROM 'src/main/resources/cz/alvidor/dataanalyser/datalibrary/schema.sql';
INSERT INTO term (id, name, parent_id) VALUES
    (1, 'Symptom', NULL), (2, 'Motorický', 1), (3, 'Klonus', 2), (4, 'Tonus', 2),
    (5, 'Automatismy', 1), (6, 'Oromandibulární', 5),
    (10, 'Tělo', NULL), (11, 'Hlava', 10), (12, 'Oko', 11), (13, 'Ústa', 11),
    (14, 'Končetina', 10), (15, 'Horní', 14), (16, 'Prsty', 15),
    (20, 'Diagnóza', NULL), (21, 'Temporální epilepsie', 20), (22, 'Frontální epilepsie', 20),
    (30, 'Typ', NULL), (31, 'Fokální', 30),
    (40, 'Lokalizace', NULL), (41, 'Temporální lalok', 40), (42, 'Frontální lalok', 40),
    (50, 'Strana', NULL), (51, 'Levá', 50), (52, 'Pravá', 50);
INSERT INTO dictionary (name, root_id) VALUES ('property', 1), ('body', 10);
INSERT INTO patient (id, diagnoza_id, typ_id, lokalizace_id, strana_id) VALUES
    (1, 21, 31, 41, 51), (2, 22, 31, 42, 52);
-- Measure 3 has no symptoms.
INSERT INTO measure (id, patient_id) VALUES (1, 1), (2, 1), (3, 1), (4, 2), (5, 2);
INSERT INTO symptom (measure_id, sequence_number, start_time, typ, body_id, property_id) VALUES
    (1, 0, '00:00:05', 'iktální', 12, 3), (1, 1, '00:00:20', 'iktální', 13, 6),
    (2, 0, '00:01:00', 'iktální', 12, 3),
    (4, 0, '00:00:10', 'iktální', 16, 4), (5, 0, '00:00:30', 'postiktální', 11, 2);
